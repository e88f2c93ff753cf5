package com.velletra.game;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Bitmap font. The glyphs are cut from an atlas drawable; where each one lies and how far it
 * advances is read from a descriptor in res/raw, in the BMFont text format: a "common" line with
 * lineHeight and one "char" line per glyph (id, x, y, width, height, xoffset, yoffset, xadvance).
 * Each glyph in the atlas carries a dark outline of outlineWidth pixels around its light body,
 * which the offsets do not count, so it is drawn that much up and to the left.
 */
public class ImageFont {
	//Ancore di write, combinabili: 96 centra in entrambe le direzioni, 20 e' in alto a sinistra
	public static final int LEFT = 4;
	public static final int TOP = 16;
	public static final int VCENTER = 32;
	public static final int HCENTER = 64;
	
	private static class Glyph {
		Bitmap image;
		int xoffset;
		int yoffset;
		int xadvance;
	}
	
	private SparseArray<Glyph> glyphs = new SparseArray<Glyph>();
	private int lineHeight;
	private int outlineWidth;
	
	public ImageFont(Activity activity, Resources resources, int fontId, int descriptorId, int outlineWidth) {
		this.outlineWidth = outlineWidth;
		Bitmap atlas = BitmapFactory.decodeResource(resources, fontId);
		BufferedReader reader = new BufferedReader(new InputStreamReader(resources.openRawResource(descriptorId)));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("common ")) {
					this.lineHeight = value(line, "lineHeight");
				} else if (line.startsWith("char ")) {
					Glyph glyph = new Glyph();
					int width = value(line, "width");
					int height = value(line, "height");
					// The space has no image, only an advance.
					if (width > 0 && height > 0) {
						glyph.image = Bitmap.createBitmap(atlas, value(line, "x"), value(line, "y"), width, height);
					}
					glyph.xoffset = value(line, "xoffset");
					glyph.yoffset = value(line, "yoffset");
					glyph.xadvance = value(line, "xadvance");
					this.glyphs.put(value(line, "id"), glyph);
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), "Failed to read font descriptor", e);
		}
	}
	
	private static int value(String line, String key) {
		int start = line.indexOf(" " + key + "=") + key.length() + 2;
		int end = line.indexOf(' ', start);
		return Integer.parseInt(end == -1 ? line.substring(start) : line.substring(start, end));
	}
	
	/**
	 * Drawn width of text. Characters that the font lacks take no room.
	 */
	private int stringWidth(String text, int charSpacing) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			Glyph glyph = this.glyphs.get(text.charAt(i));
			if (glyph != null) {
				width += glyph.xadvance + charSpacing;
			}
		}
		return width;
	}
	
	/**
	 * Breaks text at spaces into lines no wider than maxWidth. A single word wider than that
	 * gets a line of its own.
	 */
	public String[] wrap(String text, int maxWidth) {
		List<String> lines = new LinkedList<String>();
		String line = "";
		for (String word : text.split(" ")) {
			if (word.length() == 0) {
				continue;
			}
			if (line.length() == 0) {
				line = word;
			} else if (stringWidth(line + " " + word, 0) <= maxWidth) {
				line = line + " " + word;
			} else {
				lines.add(line);
				line = word;
			}
		}
		if (line.length() > 0) {
			lines.add(line);
		}
		return lines.toArray(new String[lines.size()]);
	}
	
	/**
	 * Writes the lines from (x, y), placed by anchor: LEFT or HCENTER across, TOP or VCENTER
	 * down. charSpacing and lineSpacing are pixels added between characters and between lines.
	 */
	public void write(Canvas canvas, String[] lines, int x, int y, int anchor, int charSpacing, int lineSpacing) {
		int lineStep = this.lineHeight + lineSpacing;
		int top = y;
		if ((anchor & VCENTER) != 0) {
			top = y - (lines.length * lineStep - lineSpacing) / 2;
		}
		for (String line : lines) {
			int left = x;
			if ((anchor & HCENTER) != 0) {
				left = x - stringWidth(line, charSpacing) / 2;
			}
			for (int i = 0; i < line.length(); i++) {
				Glyph glyph = this.glyphs.get(line.charAt(i));
				if (glyph != null) {
					if (glyph.image != null) {
						canvas.drawBitmap(glyph.image, left + glyph.xoffset - this.outlineWidth, top + glyph.yoffset - this.outlineWidth, null);
					}
					left += glyph.xadvance + charSpacing;
				}
			}
			top += lineStep;
		}
	}
}
