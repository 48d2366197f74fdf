// Stand-in for AndEngine's region factory: regions the size of images in assets/.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String assetBasePath = "";

	public static void setAssetBasePath(String path) {
		assetBasePath = path;
	}

	public static TextureRegion createFromAsset(BitmapTextureAtlas atlas, Context context, String name, int x, int y) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Reads only the image's bounds; AndEngine also puts the image into the atlas at (x, y).
		bounds.inJustDecodeBounds = true;
		try (InputStream in = context.getAssets().open(assetBasePath + name)) {
			BitmapFactory.decodeStream(in, null, bounds);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read asset " + assetBasePath + name, e);
		}
		return new TextureRegion(atlas, x, y, bounds.outWidth, bounds.outHeight);
	}
}
