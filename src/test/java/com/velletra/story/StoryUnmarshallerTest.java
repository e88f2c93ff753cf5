/*
 * Loads res/xml/story and res/xml/hotspots through StoryUnmarshaller and checks what each frame
 * type and hotspot turns into. Names in the XML come back as resource ids, and frames keep their
 * ids within a scene. Hotspot coordinates are scaled from the static display size in BaseActivity,
 * which the hotspot test sets before each read.
 */
package com.velletra.story;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import com.belnoro.cop.HotSpot;
import com.cynetec.cop.R;
import com.velletra.game.BaseActivity;
import com.velletra.story.domain.ChoiceFrame;
import com.velletra.story.domain.FrameObject;
import com.velletra.story.domain.FrameObject.FrameType;
import com.velletra.story.domain.ListedTouchType;
import com.velletra.story.domain.SceneObject;
import com.velletra.story.domain.StoryObject;
import com.velletra.story.domain.TouchAction;
import com.velletra.story.domain.TouchFrame;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The story and its hotspots as StoryUnmarshaller reads them from res/xml.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryUnmarshallerTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	private SceneObject scene() throws Exception {
		StoryObject story = StoryUnmarshaller.unmarshallStory(activity, R.xml.story, false);
		// The character's image is read as a name and comes back as the matching drawable id.
		assertEquals(Integer.valueOf(R.drawable.cla), story.getCharacterObject("cla").getImageId());
		return story.getSceneObject(1);
	}

	@Test
	public void everyFrameTypeIsReadWithItsTouchesAndChoices() throws Exception {
		SceneObject scene = scene();
		assertEquals(Integer.valueOf(R.drawable.p1), scene.getImageId());
		FrameObject text = scene.getFrameObject(1);
		assertEquals(FrameType.TXT, text.getType());
		assertEquals("cla", text.getCharKey());
		assertEquals(Integer.valueOf(R.string.t_1), text.getTextId());
		assertEquals(Integer.valueOf(R.drawable.p1), text.getImageId());
		// A text frame with no next frame id gives null.
		assertNull(text.getNextFrameId());

		TouchFrame touch = (TouchFrame) scene.getFrameObject(4);
		assertEquals(FrameType.TOUCH_TYPE_1, touch.getType());
		assertEquals(Integer.valueOf(2), touch.getTouches().get(1).getHotspotConfigId());
		assertEquals(Integer.valueOf(R.drawable.p7), touch.getTouches().get(1).getImageId());

		TouchFrame sprite = (TouchFrame) scene.getFrameObject(5);
		assertEquals(FrameType.TOUCH_TYPE_2, sprite.getType());
		// TOUCH_TYPE_2 touches are ListedTouchType, and they keep their images in the order
		// listed.
		assertEquals(List.of(R.drawable.p4a, R.drawable.p4b, R.drawable.p4c, R.drawable.p4d),
				((ListedTouchType) sprite.getTouches().get(0)).getImageSequence());

		TouchFrame swipe = (TouchFrame) scene.getFrameObject(6);
		assertEquals(FrameType.TOUCH_TYPE_LR, swipe.getType());
		assertEquals(TouchAction.TouchActionType.LEFT_RIGHT, swipe.getTouches().get(1).getTouchActionType());

		ChoiceFrame choice = (ChoiceFrame) scene.getFrameObject(8);
		assertEquals(FrameType.CHOICE, choice.getType());
		assertEquals(Integer.valueOf(10), choice.getChoiceObjects().get(1).getNextFrameId());
		assertEquals(Integer.valueOf(R.string.t_11), choice.getChoiceObjects().get(1).getTextId());

		assertEquals(FrameType.END, scene.getFrameObject(9).getType());
		// Frame 7 is absent from scene 1, so the lookup gives null instead of throwing.
		assertNull(scene.getFrameObject(7));
	}

	@Test
	public void paramsAreReadInTheColonAndTheCommaForms() throws Exception {
		SceneObject scene = scene();
		// Params come back as strings, and isShakeMode follows the shake entry.
		assertEquals(Map.of("shake", "true"), scene.getFrameObject(3).getParams());
		assertTrue(scene.getFrameObject(3).isShakeMode());
		assertEquals(Map.of("endnum", "2", "shake", "false"), scene.getFrameObject(10).getParams());
		assertFalse(scene.getFrameObject(10).isShakeMode());

		// a single entry in the list's key=value form
		Map<String, String> frame = Map.of("id", "9", "type", "end", "params", "endnum=1");
		// Every call on the proxy returns frame.get(args[1]), so only two-argument lookups such as
		// getAttributeValue(namespace, name) get answers. The test relies on unmarshallFrame
		// reading its attributes that way.
		XmlResourceParser xml = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> frame.get(args[1]));
		assertEquals(Map.of("endnum", "1"), StoryUnmarshaller.unmarshallFrame(xml, activity).getParams());
	}

	@Test
	public void hotspotsScaleFromTheLandscapeBaseToTheDisplay() throws Exception {
		// DISP_WIDTH and DISP_HEIGHT are static and stay set after this test, so later reads see
		// them too.
		BaseActivity.DISP_WIDTH = 800;
		BaseActivity.DISP_HEIGHT = 480;
		HotSpot scaled = StoryUnmarshaller.unmarshallHotspots(activity, R.xml.hotspots).get(1);
		// x scales by DISP_WIDTH / 854, so 256 × 800 / 854 ≈ 239.8. At height 480, y2 keeps its
		// value of 225.
		assertEquals(256f * 800f / 854f, scaled.x1, 0.001);
		assertEquals(276f * 800f / 854f, scaled.x2, 0.001);
		assertEquals(225f, scaled.y2, 0.001);

		BaseActivity.DISP_WIDTH = 854;
		// With DISP_WIDTH at 854 the scale is 1, and coordinates come back as written.
		HotSpot base = StoryUnmarshaller.unmarshallHotspots(activity, R.xml.hotspots).get(1);
		assertEquals(256f, base.x1, 0.001);
		assertEquals(200f, base.y1, 0.001);
	}
}
