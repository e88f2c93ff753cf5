package com.velletra.story.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * Reflects a scene from the story XML.
 *
 */
public class SceneObject {
    
    /**
     * The XML tag name.
     */
    public static final String TAG_NAME = "scene";
        
    private Integer id;
    private Integer imageId;
            
    private Map<Integer, FrameObject> frameObjects;
    
    /**
     * Constructor.
     * @param id The scene id.
     * @param imageId The image id used for this scene.
     */
    public SceneObject(Integer id, Integer imageId) {
        
        this.id = id;
        this.imageId = imageId;
        
        frameObjects = new HashMap<Integer, FrameObject>();
    }
        
    /**
     * Adds a specialized frameObject to the scene. Frames can be of various types, hence the generic FrameObject object.
     * @param frameObject The frame to be added, keyed by its id.
     */
    public void addFrame(FrameObject frameObject) {
        // Frames are keyed by id, so a second frame with the same id replaces the first. A null id
        // is accepted as a HashMap key.
        frameObjects.put(frameObject.getId(), frameObject);
    }
    
    /**
     * Fetches a frame from the scene, given the id.
     * @param id The id of the frame.
     * @return The frame with the given id. 
     */
    public FrameObject getFrameObject(Integer id) {
        // Returns null when no frame in this scene has the id, for example a nextFrameId that
        // points elsewhere.
        return frameObjects.get(id);
    }
    
    /**
     * @return The scene id.
     */
    public Integer getId() {
        return id;
    }
    
    /**
     * @return The image id used for displaying the scene. 
     */
    public Integer getImageId() {
        return imageId;
    }
    
    /**
     * @return The complete collection of frames in the scene. 
     */
    public Map<Integer, FrameObject> getFrameObjects() {
        // This is the scene's own map, so changes made through it alter the scene.
        return frameObjects;
    }

    @Override
    public String toString() {
        return String.format("%s [%s, %s, %s]", getClass().getSimpleName(), this.id, this.imageId, this.frameObjects);
    }
}
