/*
 * Cuts digit glyphs out of a texture grid and draws number strings as rows of equal-sized sprites,
 * optionally centred on x.
 */
package kr.mideno.android.classicplayer.play.framework.gl;

public class NumberFont {
	public final Texture texture;
	public final int glyphWidth;
	public final int glyphHeight;
	public final TextureRegion[] glyphs = new TextureRegion[96];

	public NumberFont(Texture texture, int offsetX, int offsetY, int glyphsPerRow,
			int glyphWidth, int glyphHeight) {
		this.texture = texture;
		this.glyphWidth = glyphWidth;
		this.glyphHeight = glyphHeight;
		int x = offsetX;
		int y = offsetY;
		// Only 11 glyphs are cut. They run left to right and wrap to a new row after glyphsPerRow.
		for (int i = 0; i < 11; i++) {
			glyphs[i] = new TextureRegion(texture, x, y, glyphWidth, glyphHeight);
			x += glyphWidth;
			if (x == (offsetX + glyphsPerRow * glyphWidth)) {
				x = offsetX;
				y += glyphHeight;
			}
		}
	}

	public void drawText(SpriteBatcher batcher, String number, float x, float y,
			float w, float h,boolean isCenter) {
		int len = number.length();
		for (int i = 0; i < len; i++) {
			// Subtracting ' ' and 16 maps '0' (code 48) to index 0 and '9' to index 9.
			int c = number.charAt(i) - ' ' - 16;
			if (c < 0 || c > glyphs.length - 1) {
				continue;
			}

			TextureRegion glyph = glyphs[c];
			// When centring, the start moves left by (len - 1) * w / 2. For "123" at x = 400 with
			// w = 50 the first glyph lands at 350, so the middle glyph centres on 400.
			batcher.drawSprite(isCenter?x-(len-1)*w/2:x, y, w, h, glyph);
			x += w;
		}
	}
}
