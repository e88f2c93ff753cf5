/*
 * Loads a story and its hotspots from XML resources when constructed, then tracks the reading
 * position as a scene id and a frame id, both starting at 1. next moves to a given frame or to the
 * following one in the current scene, skipping ids that have no frame. The image getters look up
 * ids for the current scene and for a character.
 */
package com.belnoro.cop;

import android.util.Log;

import com.cynetec.cop.R;
import com.velletra.game.BaseObject;
import com.velletra.story.StoryUnmarshaller;
import com.velletra.story.domain.CharacterObject;
import com.velletra.story.domain.FrameObject;
import com.velletra.story.domain.SceneObject;
import com.velletra.story.domain.StoryObject;

import java.util.HashMap;
import java.util.Map;

// -------------------------------------------------------------------------------------------------
public class StoryManager extends BaseObject {

	private GameManager manager;
	private StoryObject story;
	
	public Integer currentSceneId = null;
	public Integer currentFrameId = null;
	
	/**
	 * The constructor replaces this empty map with the parsed hotspots.
	 */
	public Map<Integer, HotSpot> hotspots = new HashMap<Integer, HotSpot>();
	
	/**
	 * This counts consecutive missing frames across the recursive retries in next.
	 */
	int depth = 0;

	// ---------------------------------------------------------------------------------------------
	public StoryManager(GameManager manager) {
		
		this.manager = manager;
		
		// Any load failure is logged and rethrown as a RuntimeException, so a constructed instance
		// always has its story loaded.
		try {
			story = StoryUnmarshaller.unmarshallStory(manager.activity, R.xml.story, false);
			Log.i(TAG, "Story created");
			
			hotspots = StoryUnmarshaller.unmarshallHotspots(manager.activity, R.xml.hotspots);
			
		} catch (Exception e) {
			Log.e(TAG, "Failed to create story", e);
			throw new RuntimeException();
		}

		currentSceneId = 1;
		currentFrameId = 1;
	}
	
	// ---------------------------------------------------------------------------------------------
	public FrameObject next(Integer nextFrameId) {
		FrameObject frame = null;
		
		SceneObject scene = story.getSceneObject(currentSceneId);
		
		// If the current scene is not found, next returns null and leaves currentFrameId
		// unchanged.
		if (scene != null) {
			
			// A given id jumps to that frame, while null advances by one.
			if (nextFrameId != null) {
				currentFrameId = nextFrameId;
				frame = scene.getFrameObject(currentFrameId);

				Log.i(TAG, "<<<<<<<<<<<<<< next -> " + currentFrameId);
				
			} else {
				frame = scene.getFrameObject(++currentFrameId);
				
				Log.i(TAG, ">>>>>>>>>>>>>> next -> " + currentFrameId);
			}
			
			// A missing frame leads to a retry with the id after it. For example, advancing from 4
			// finds 5 missing, so next(6) runs and currentFrameId becomes 6.
			if (frame == null) {
				Log.w(TAG, "No frame for id -> " + currentFrameId);
				
				// give up after too many consecutive missing frames
				depth ++;
				// After 30 misses in a row, next throws an IllegalStateException.
				if (depth == 30) {
					throw new IllegalStateException();
				}
				
				frame = next(++currentFrameId);
				
				if (frame != null) {
					depth = 0;
				}
			}
		}
		
		return frame;
	}
	
	// ---------------------------------------------------------------------------------------------
	public Integer getSceneImageId() {
		SceneObject scene = story.getSceneObject(currentSceneId);
		// This expects the current scene to exist, because scene is dereferenced without a check.
		return scene.getImageId();
	}
	
	// ---------------------------------------------------------------------------------------------
	public Integer getCharacerImageId(String characterId) {
		CharacterObject character = story.getCharacterObject(characterId);
		// An unknown character id yields null rather than an exception.
		return (character != null) ? character.getImageId() : null;
	}
}
