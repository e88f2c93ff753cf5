package com.velletra.story.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * This is an abstract class which defines a frame in the story's xml.
 *
 */
public abstract class FrameObject {
    
    /**
     * The XML tag name.
     */
    public static final String TAG_NAME = "frame";
    
    /**
     * This switch defines the kind of behavior the frame exhibits. 
     * It is returned by the getter method.
    *
    */
    public enum FrameType { TXT, CHOICE, TOUCH_TYPE_1, TOUCH_TYPE_2, TOUCH_TYPE_LR, END };
    
    protected FrameType type;
    protected Integer id;
    protected String charKey;
    protected Integer textId;
    protected Integer imageId;
    protected Integer nextFrameId;
    /**
     * Set only in the constructor, so later edits to the params map do not change it.
     */
    private boolean shakeMode = false;
    private Map<String, String> params = new HashMap<String, String>();
          
    /**
     * Constructor.
     * @param type The {@link FrameType} switch reflecting the behavior 
     * exhibited by the frame on screen.
     * @param id The frame's ID.
     * @param charKey The character key for this frame.
     * @param textId The id of the text displayed.
     * @param imageId The id of the image.
     * @param nextFrameId The id of the next frame.
     * @param params the params sent in the xml, such as shake="true" etc.
     */
    public FrameObject(FrameType type, Integer id, String charKey, Integer textId, Integer imageId, Integer nextFrameId, Map<String, String> params) {
        this.type = type;
        this.id = id;
        this.charKey = charKey;
        this.textId = textId;
        this.imageId = imageId;
        this.nextFrameId = nextFrameId;
        // The caller's map replaces the default empty one and is kept as given, so later changes
        // to it show through getParams.
        this.params = params;
        // params must be non-null. This call and the shake lookup below both throw
        // NullPointerException otherwise.
        params.size();
        if (params.get("shake") != null) {
            // Only the exact, case-sensitive value "true" turns shake on. "TRUE", "yes" or a
            // missing key all leave it false.
            shakeMode = (params.get("shake").equals("true")) ? true : false;
        }
    }
    
    /**
     * @return The set of additional parameters, such as shake = true.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Sets a new {@link FrameType}.
     */
    public void setType(FrameType type) {
        // The type is not final. TouchFrame always starts as TOUCH_TYPE_1, so this is the only way
        // to give such a frame another type.
        this.type = type;
    }
    
    /**
     * @return id The frame's id.
     */
    public Integer getId() {
        return id;
    }
    
    /**
     * @return charKey The character key for this frame.
     */
    public String getCharKey() {
        return charKey;
    }
    
    /**
     * @return textId The text id for this frame.
     */
    public Integer getTextId() {
        return textId;
    }
    
    /**
     * @return imageId The image displayed during this frame.
     */
    public Integer getImageId() {
        return imageId;
    }
    
    /**
     * @return nextFrameId The id of the next frame.
     */
    public Integer getNextFrameId() {
        return nextFrameId;
    }
    
    /**
     * @return The {@link FrameType} switch reflecting the behavior 
     * exhibited by the frame on screen.
     */
    public FrameType getType() {
        return type;
    }
    
    /**
     * @return detect if FrameId has a 'shake = true' attribute
     */
    public boolean isShakeMode() {
        return shakeMode;
    }
}
