/*
 * Builds a StoryObject from a compiled XML resource using a pull-parser loop, and separately loads
 * hotspot points scaled to the screen. unmarshallStory tracks one current scene, frame, choice and
 * touch action. Each start tag builds a fresh object from its attributes, and the matching end tag
 * attaches it to its parent and clears it. Attributes name drawables and strings, which are turned
 * into resource ids with getIdentifier, and the params attribute is parsed into a map.
 * unmarshallHotspots reads hs tags, and getHotspot maps each point from a reference layout to
 * DISP_WIDTH and DISP_HEIGHT according to orientation.
 */
package com.velletra.story;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.belnoro.cop.HotSpot;
import com.velletra.game.BaseActivity;
import com.velletra.game.BaseObject;
import com.velletra.story.domain.CharacterObject;
import com.velletra.story.domain.ChoiceFrame;
import com.velletra.story.domain.ChoiceObject;
import com.velletra.story.domain.FrameObject;
import com.velletra.story.domain.FrameObject.FrameType;
import com.velletra.story.domain.ListedTouchType;
import com.velletra.story.domain.SceneObject;
import com.velletra.story.domain.StoryObject;
import com.velletra.story.domain.TextFrame;
import com.velletra.story.domain.TouchAction;
import com.velletra.story.domain.TouchFrame;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StoryUnmarshaller extends BaseObject{

	/**
	 * Characters and scenes are collected in document order. The XML must nest frames inside
	 * scenes, and choices and touch actions inside frames, because end tags attach children to
	 * whatever is current.
	 */
	public static StoryObject unmarshallStory(Activity ctx, 
			int storyRes,
			boolean hasPay) 
	throws XmlPullParserException, IOException {
		List<CharacterObject> chars = new LinkedList<CharacterObject>();
		List<SceneObject> scs = new LinkedList<SceneObject>();
		
		XmlResourceParser xml = ctx.getResources().getXml(storyRes);
		
		SceneObject scene = null;
		FrameObject frame = null;
		ChoiceObject choice = null;
		TouchAction touchType1 = null;
		TouchAction leftRight = null;
		ListedTouchType touchType2 = null;
		
		// Starting at -1 means the first pass only calls next() to move past the document start.
		int event = -1;
		String tagName = null;
		while(event != XmlPullParser.END_DOCUMENT){
			tagName = xml.getName();
			// The checks are independent ifs, but each tag name matches at most one of them.
			if (event == XmlPullParser.START_TAG){
				if (tagName.equals(CharacterObject.TAG_NAME)){
					chars.add(unmarshallCharacter(xml, ctx));
				}
				
				if (tagName.equals(SceneObject.TAG_NAME)){
					scene = unmarshallScene(xml, ctx);
				}
				
				if (tagName.equals(FrameObject.TAG_NAME)){
					frame = unmarshallFrame(xml, ctx);
				}
				
				if (tagName.equals(ChoiceObject.TAG_NAME)){
					choice = unmarshallChoice(xml, ctx);
				}
				
				if (tagName.equals(TouchAction.TAG_NAME)){
					touchType1 = unmarshallTouchType1(xml, ctx);					
				}
				
				// A left-right touch uses the same attribute reader as a type-1 touch. Only its
				// tag name differs.
				if (tagName.equals(TouchAction.TAG_NAME_LR)){
					leftRight = unmarshallTouchType1(xml, ctx);					
				}
				
				if (tagName.equals(ListedTouchType.TAG_NAME)){
					touchType2 = unmarshallTouchType2(xml, ctx);
				}
			}
			// A child must close before its parent, because its parent is cleared when the
			// parent's end tag is seen.
			if (event == XmlPullParser.END_TAG){
				if (tagName.equals(SceneObject.TAG_NAME)){
					scs.add(scene);
					scene = null;
				}
				
				if (tagName.equals(FrameObject.TAG_NAME)){
					// A frame outside any scene reaches this line with scene null and throws.
					scene.addFrame(frame);
					frame = null;
				}
				
				// The enclosing frame must be a ChoiceFrame, and for the three touch tags below it
				// must be a TouchFrame, or the cast throws.
				if (tagName.equals(ChoiceObject.TAG_NAME)){
					((ChoiceFrame)frame).addChoiceObject(choice);
					choice = null;
				}
				
				if (tagName.equals(TouchAction.TAG_NAME)){
					((TouchFrame)frame).addTouchAction(touchType1);
					touchType1 = null;
				}
				
				if (tagName.equals(ListedTouchType.TAG_NAME)){
					((TouchFrame)frame).addTouchAction(touchType2);
					touchType2 = null;
				}
				
				if (tagName.equals(TouchAction.TAG_NAME_LR)){
					((TouchFrame)frame).addTouchAction(leftRight);
					leftRight = null;
				}
			}
			event = xml.next();
		}
		// The parser is closed only on normal completion. A parse or format exception leaves this
		// line unreached.
		xml.close();
		StoryObject result = new StoryObject(chars,scs);
		return result;
	}
	
	public static CharacterObject unmarshallCharacter (XmlResourceParser xml, Activity ctx){
		// The name attribute becomes the character's key. The img attribute is optional and gives
		// null when missing.
		String key = xml.getAttributeValue(null, "name");
		Integer imageId = unmarshallImageId(xml, ctx);
		
		CharacterObject result = new CharacterObject(key, imageId);
		return result;
	}
	
	public static SceneObject unmarshallScene (XmlResourceParser xml, Activity ctx){
		// id must be an integer string. If it is missing, Integer.valueOf(null) throws
		// NumberFormatException.
		Integer sceneId = Integer.valueOf(xml.getAttributeValue(null, "id"));
		Integer imageId = unmarshallImageId(xml, ctx);
		
		SceneObject result = new SceneObject(sceneId, imageId);
		return result;
	}

	/**
	 * The type attribute selects the subclass: txt gives TextFrame, choice gives ChoiceFrame, and
	 * touch_t1, touch_t2 and touch_lr give TouchFrame. end gives a TextFrame typed END. A missing
	 * type throws NullPointerException at equals, and an unknown type leaves type null and ends in
	 * the IllegalStateException.
	 */
	public static FrameObject unmarshallFrame(XmlResourceParser xml, Activity ctx){
		Integer frameId = Integer.valueOf(xml.getAttributeValue(null, "id"));
		FrameType type = null;
		String t = xml.getAttributeValue(null, "type"); 
		if (t.equals("txt")){
			type = FrameType.TXT;
		}else{
			if (t.equals("choice")){
				type = FrameType.CHOICE;
			}else{
				if (t.equals("touch_t1")){
					type = FrameType.TOUCH_TYPE_1;
				}else{
					if (t.equals("touch_t2")){
						type = FrameType.TOUCH_TYPE_2;
					}else{
						if (t.equals("touch_lr")){
							type = FrameType.TOUCH_TYPE_LR;
						}else{
							if (t.equals("end")){
								type = FrameType.END;
							}
						}
					}
				}
			}
		}
		String ch = xml.getAttributeValue(null, "char");			

		Integer textId = unmarshallTextId(xml, ctx);
		Integer imageId = unmarshallImageId(xml, ctx);
		
		Integer next = null;
		// next is optional and stays null when absent, unlike in choices where it is required.
		if (xml.getAttributeValue(null, "next") != null){
			next = Integer.valueOf(xml.getAttributeValue(null, "next"));
		}
		
		Map<String,String> params = unmarshallParams(xml); 
		
		FrameObject result = null;
		if (type == FrameType.TXT){
			result = new TextFrame(frameId, ch, textId, imageId, next, params);
		}else{
			if (type == FrameType.CHOICE){
				result = new ChoiceFrame(frameId, ch, textId, imageId, next, params);
			}else{
				if (type == FrameType.TOUCH_TYPE_1){
					result = new TouchFrame(frameId, ch, textId, imageId, next, params);
				}else{
					if (type == FrameType.TOUCH_TYPE_2){
						result = new TouchFrame(frameId, ch, textId, imageId, next, params);
						// touch_t2 and touch_lr set their type after construction on the shared
						// TouchFrame class.
						result.setType(FrameType.TOUCH_TYPE_2);
					}else{
						if (type == FrameType.TOUCH_TYPE_LR){
							result = new TouchFrame(frameId, ch, textId, imageId, next, params);
							result.setType(FrameType.TOUCH_TYPE_LR);
						}else{
							if (type == FrameType.END){
								result = new TextFrame(frameId, ch, textId, imageId, next, params);
								result.setType(type);			
							}else{
								throw new IllegalStateException("!!!! NO FRAME !!!!");
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	public static ChoiceObject unmarshallChoice(XmlResourceParser xml, Activity ctx){
		Integer textId = unmarshallTextId(xml, ctx);
		// next is required here, and a missing value throws NumberFormatException.
		Integer next = Integer.valueOf(xml.getAttributeValue(null, "next"));
		
		ChoiceObject result = new ChoiceObject(textId, next);
		return result;
	}
	
	public static TouchAction unmarshallTouchType1(XmlResourceParser xml, Activity ctx){
		Integer txtId = unmarshallTextId(xml, ctx);
		String key = xml.getAttributeValue(null,  "char");
		Integer imageId = unmarshallImageId(xml, ctx);
		Integer hotspotId = null; 
		// A hotspot-id that is absent or empty gives a null hotspot instead of a parse error.
		if ((xml.getAttributeValue(null, "hotspot-id") != null) &&
				(!xml.getAttributeValue(null, "hotspot-id").equals(""))){
			hotspotId = Integer.valueOf(xml.getAttributeValue(null, "hotspot-id"));
		}
		Map<String,String> params = unmarshallParams(xml);
		TouchAction result = new TouchAction(key, txtId, imageId, hotspotId, params);
		return result;
	}
	
	public static ListedTouchType unmarshallTouchType2(XmlResourceParser xml, Activity ctx){
		Integer txtId = unmarshallTextId(xml, ctx);
		String key = xml.getAttributeValue(null,  "char");
		// img may list several drawables separated by commas, and hotspot-id is required.
		List<Integer> imageId = unmarshallImageSequence(xml, ctx);
		Integer hotspotId = Integer.valueOf(xml.getAttributeValue(null, "hotspot-id"));
		Map<String,String> params = unmarshallParams(xml);
		
		ListedTouchType result = new ListedTouchType(key, txtId, imageId, hotspotId, params);
		return result;
	}
	
	
	private static Integer unmarshallImageId(XmlResourceParser xml, Activity ctx){
		Integer result = null;
		
		if (xml.getAttributeValue(null, "img") != null){
			result = Integer.valueOf(ctx.getResources().getIdentifier("@drawable/"+xml.getAttributeValue(null, "img"), "drawable",ctx.getPackageName()));
		}
		
		return result;
	}
	
	/**
	 * Returns null when img is absent. "a,b" gives two ids in listed order, and unknown names give
	 * 0 entries.
	 */
	private static List<Integer> unmarshallImageSequence(XmlResourceParser xml, Activity ctx){
		List<Integer> result = new LinkedList<Integer>();
		
		if (xml.getAttributeValue(null, "img") == null){
			result = null;
		}else{
			String[] data = xml.getAttributeValue(null, "img").split(",");
			for (String image : data){
				result.add(Integer.valueOf(ctx.getResources().getIdentifier("@drawable/"+image, "drawable", ctx.getPackageName())));
			}
		}
		
		return result;
	}
	
	/**
	 * Same lookup as the image one, against string resources.
	 */
	private static Integer unmarshallTextId(XmlResourceParser xml, Activity ctx){
		Integer result = null;
		
		if (xml.getAttributeValue(null, "txt") != null){
			result = Integer.valueOf(ctx.getResources().getIdentifier("@string/"+xml.getAttributeValue(null, "txt"), "string", ctx.getPackageName()));
		}
		
		return result;
	}
	
	/**
	 * Always returns a map, which is empty when params is absent. "speed=2,side=left" gives two
	 * entries, and a repeated key keeps its last value.
	 */
	private static Map<String,String> unmarshallParams(XmlResourceParser xml){
		Map<String,String> result = new HashMap<String,String>();
		if (xml.getAttributeValue(null, "params") != null){
			String paramString = xml.getAttributeValue(null, "params");
			int commaIndex = paramString.indexOf(',');
			if (commaIndex != -1){
				String[] params = paramString.split(",");
				for (String param : params){
					String[] kv = param.split("=");
					// Each comma-separated entry must contain '=', or kv[1] throws
					// ArrayIndexOutOfBoundsException.
					result.put(kv[0], kv[1]);
				}
			}else{
				// A single entry is written key:value, or key=value as in the list form.
				String[] param = paramString.split("[:=]");
				// An entry with neither ':' nor '=' has no param[1] and throws.
				result.put(param[0], param[1]);
			}
		}
		return result;
	}
	
	/**
	 * Maps each hs tag's id to a scaled HotSpot. A repeated id replaces the earlier point, and x,
	 * y and id must be integer strings.
	 */
	public static Map<Integer, HotSpot> unmarshallHotspots(Activity ctx, int configId) throws XmlPullParserException, IOException{
		Map<Integer, HotSpot> result = new HashMap<Integer, HotSpot>();
		
		XmlResourceParser xml = ctx.getResources().getXml(configId);
		
		int event = -1;
		String tag;
		while(event != XmlPullParser.END_DOCUMENT){
			tag = xml.getName();
			if (event == XmlPullParser.START_TAG){
				if (tag.equals("hs")){
					Integer id = Integer.valueOf(xml.getAttributeValue(null, "id"));
					Integer x = Integer.valueOf(xml.getAttributeValue(null, "x"));
					Integer y = Integer.valueOf(xml.getAttributeValue(null, "y"));
					result.put(id,getHotspot(x, y, ctx.getResources()));
				}
			}
			event = xml.next();
		}
		xml.close();
		return result;
	}
 
	/**
	 * The target point is the source point offset by (20, 25) before scaling. Portrait scales from
	 * a 480x800 reference chosen by DISP_WIDTH, and landscape from 854x480 chosen by DISP_HEIGHT.
	 * Sizes outside the listed cases keep the coordinates unscaled.
	 */
	private static HotSpot getHotspot(float x, float y, Resources res){
		HotSpot result = null;
		float targetX = x + 20;
		float targetY = y + 25;
		
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//portrait
			// Example: x=240 and y=400 give (105, 160), and the target (260, 425) gives (113.75,
			// 170).
			if (BaseActivity.DISP_WIDTH <= 240){//240x320
				float resX = x * 210f / 480f;
				float resY = 320f * y / 800f;
				float resTX = targetX * 210f / 480f;
				float resTY = 320f * targetY / 800f;
				result = new HotSpot(resX, resY, resTX, resTY);
			}else{
				if ((BaseActivity.DISP_WIDTH > 240) && (BaseActivity.DISP_WIDTH <= 360)){
					float resX = 300f * x / 480f;
					float resY = y * 480f / 800f;
					float resTX = 300f * targetX / 480f;
					float resTY = targetY * 480f / 800f;
					result = new HotSpot (resX, resY, resTX, resTY);
				}else{
					if (BaseActivity.DISP_WIDTH == 480){
						if (BaseActivity.DISP_HEIGHT == 854){//480x854
							// Only y is scaled here. x times 480/480 stays the same.
							float resX = x * 480f / 480f;
							float resY = y * 854f / 800f;
							float resTX = targetX * 480f / 480f;
							float resTY = 854f * targetY / 800f;
							result = new HotSpot(resX, resY, resTX, resTY);
						}else{
							result = new HotSpot(x,y,targetX,targetY);
						}
					}else{
						result = new HotSpot(x,y,targetX,targetY);
					}
				}
			}
		}else{//landscape
			if (BaseActivity.DISP_HEIGHT <= 240){//320x240
				float resX = 320f * x / 854f;
				float resY = y * 210f / 480f;
				float resTX = 320f * targetX / 854f;
				float resTY = targetY * 210f / 480f;
				result = new HotSpot(resX, resY, resTX, resTY);
			}else{
				if ((BaseActivity.DISP_HEIGHT > 240) && (BaseActivity.DISP_HEIGHT <= 360)){
					// Example with a height of 320: x=854 and y=480 map to (480, 300).
					float resX = x * 480f / 854f;
					float resY = 300f * y / 480f;
					float resTX = targetX * 480f / 854f;
					float resTY = 300f * targetY / 480f;
					result = new HotSpot (resX, resY, resTX, resTY);
				}else{
					if (BaseActivity.DISP_HEIGHT == 480){
						if (BaseActivity.DISP_WIDTH == 800){
							// Only x is scaled, by 800/854, and y keeps its value.
							float resX = x * 800f / 854f;
							float resY = y * 480f / 480f;
							float resTX = targetX * 800f / 854f;
							float resTY = targetY * 480f / 480f;
							result = new HotSpot(resX, resY, resTX, resTY);
						}else{
							result = new HotSpot(x,y,targetX,targetY);
						}
					}else{
						result = new HotSpot(x,y,targetX,targetY);
					}
				}
			}		
		}
		
		return result;
	}
	
}
