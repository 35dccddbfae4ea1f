/*
 * Loads the "dissolve_blend_fragment" shader, looks up its "mixturePercent" uniform and sets it to
 * 0.5, and describes the filter as "Dissolve blend" with a single "Mix" parameter.
 */
package com.obrara.a.a.a.blend;

import android.content.Context;
import android.opengl.GLES20;

import com.obrara.imaging.filter.FilterDescriptor;
import com.obrara.imaging.filter.FilterParameter;
import com.obrara.imaging.filter.gl.GlFilter;

import java.util.ArrayList;

public class DissolveBlendFilter extends GlFilter {
    /**
     * Set only in loadShader and 0 before that, so setMixture relies on loadShader having run
     * first.
     */
    private int mixtureLocation;
    private FilterDescriptor info;

    /**
     * Writes the value into the mixturePercent uniform of the loaded program.
     */
    public void setMixture(float mixturePercent) {
        setFloatUniform(mixturePercent, mixtureLocation, program);
    }

    @Override
    public void loadShader(Context context) {
        super.loadFragmentShader(context, "dissolve_blend_fragment");

        // Queried after loadFragmentShader because the lookup reads program.
        mixtureLocation = GLES20.glGetUniformLocation(program, "mixturePercent");
        // only set a default when the shader actually declares the uniform
        if (mixtureLocation != -1) {
            setMixture(0.5f);
        }
    }

    @Override
    public FilterDescriptor getInfo() {
        // The descriptor and its one-element parameter list are built on the first call and reused
        // afterwards.
        if (info == null) {
            ArrayList<FilterParameter> parameters = new ArrayList<FilterParameter>(1);
            parameters.add(new FilterParameter(1.0f, 0.5f, 0.0f, 100.0f, "Mix"));

            info = new FilterDescriptor("Dissolve blend", parameters);
        }

        return info;
    }
}
