package com.velletra.game;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Device stand-in for resource names: a device resolves "@drawable/name" in getIdentifier, as
 * StoryUnmarshaller asks for it, while Robolectric returns 0 for the leading '@'. Here the '@' is
 * dropped and the name looked up as a device does.
 */
@Implements(Resources.class)
public class ShadowNamedResources extends ShadowResources {
	@RealObject
	private Resources realResources;

	@Implementation
	protected int getIdentifier(String name, String defType, String defPackage) {
		String plain = name.startsWith("@") ? name.substring(1) : name;
		return reflector(IdentifierReflector.class, realResources).getIdentifier(plain, defType, defPackage);
	}

	@ForType(Resources.class)
	interface IdentifierReflector {
		@Direct
		int getIdentifier(String name, String defType, String defPackage);
	}
}
