/*
 * Turns integer inputs into float adjustment values and, in init, sends each non-NaN value to the
 * shader uniform of the same name through glUniform1f; setters return this for chaining.
 */
package unnamed;

import android.opengl.GLES20;

public class ShaderFilter extends ShaderFilterBase {

	private float saturation = 1f, exposure = 0f,
			fadeAmount = 0f, warmth = 0f, contrast = 1f,
			shadows = 1f,
			highlights = 1f;

	/**
	 * Divides by 50, so 25 gives 0.5 and -50 gives -1; warmth uses the same scale.
	 */
	public ShaderFilter setExposure(int value) {
		exposure = (float) value / 50f;
		return this;
	}

	/**
	 * Divides by 100 instead, so 50 gives 0.5.
	 */
	public ShaderFilter setFadeAmount(int value) {
		fadeAmount = (float) value / 100f;
		return this;
	}

	public ShaderFilter setSaturation(int value) {
		// Example: 50 gives 1 * 1.05 + 1 = 2.05, -50 gives -1 + 1 = 0, and 0 keeps the default 1.
		this.saturation = (float) value / 50f;
		if (saturation > 0) {
			this.saturation *= 1.05f; // positive values get a slight boost
		}
		this.saturation += 1f;
		return this;
	}

	public ShaderFilter setWarmth(int value) {
		warmth = (float) value / 50f;
		return this;
	}

	@Override
	protected void init() {
		// A NaN value is skipped, leaving that uniform unchanged.
		if (!Float.isNaN(saturation)) {
			int sat_loc = getUniformLocation("saturation");
			GLES20.glUniform1f(sat_loc, saturation);
		}

		if (!Float.isNaN(exposure)) {
			int exp_loc = getUniformLocation("exposure");
			GLES20.glUniform1f(exp_loc, exposure);
		}

		if (!Float.isNaN(fadeAmount)) {
			int fad_loc = getUniformLocation("fadeAmount");
			GLES20.glUniform1f(fad_loc, fadeAmount);
		}

		if (!Float.isNaN(warmth)) {
			int war_loc = getUniformLocation("warmth");
			GLES20.glUniform1f(war_loc, warmth);
		}

		if (!Float.isNaN(contrast)) {
			int cont_loc = getUniformLocation("contrast");
			GLES20.glUniform1f(cont_loc, contrast);
		}

		if (!Float.isNaN(shadows)) {
			int shad_loc = getUniformLocation("shadows");
			GLES20.glUniform1f(shad_loc, shadows);
		}

		if (!Float.isNaN(highlights)) {
			int high_loc = getUniformLocation("highlights");
			GLES20.glUniform1f(high_loc, highlights);
		}
	}
}
