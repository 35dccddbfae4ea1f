/*
 * Loads the "color_dodge_blend_fragment" fragment shader through GlFilter and describes the filter
 * as "Color dodge blend" with a null parameter list.
 */
package com.obrara.a.a.a.blend;

import android.content.Context;

import com.obrara.imaging.filter.FilterDescriptor;
import com.obrara.imaging.filter.gl.GlFilter;

public class ColorDodgeBlendFilter extends GlFilter {
    private FilterDescriptor info;

    @Override
    public void loadShader(Context context) {
        super.loadFragmentShader(context, "color_dodge_blend_fragment");
    }

    @Override
    public FilterDescriptor getInfo() {
        // Built on the first call, then reused by this instance.
        if (info == null) {
            info = new FilterDescriptor("Color dodge blend", null);
        }

        return info;
    }
}
