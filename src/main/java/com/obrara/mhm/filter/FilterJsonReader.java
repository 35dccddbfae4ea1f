/*
 * Fills name and overlay from a flat JSON object read through a Jackson streaming parser, taking
 * only the "Name" and "Overlay" fields and skipping null values and other keys.
 */
package com.obrara.mhm.filter;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FilterJsonReader
{
    public String name;
    public int    overlay;

    public void parse(final JsonParser parser) throws IOException
    {
        while (true)
        {
            if (parser.nextToken() == JsonToken.END_OBJECT) { break; }
            final String fieldName = parser.getCurrentName();

            if (parser.nextToken() == JsonToken.VALUE_NULL) { continue; }

            if ("Name".equals(fieldName))
            {
                name = parser.getText();
                // Spaces become underscores, so "Soft Glow" is kept as "Soft_Glow".
                name = name.replace(" ", "_");
            }
            else if ("Overlay".equals(fieldName))
            {
                overlay = parser.getIntValue();
            }
        }
    }
}
