package com.velletra.story.domain;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reflects a touch frame from the story. Involves a collection of TouchActions.
 *
 */
public class TouchFrame extends FrameObject {

    
    
    private List<TouchAction> touches;
    
    /**
     * Constructor.
     * @param id The frame's ID.
     * @param charKey The character key for this frame.
     * @param textId The id of the text displayed.
     * @param imageId The id of the image.
     * @param nextFrameId The id of the next frame.
     * @param params The additional parameters of the frame.
     * @see TouchAction
     */
    public TouchFrame(Integer id, String charKey, Integer textId, Integer imageId, Integer nextFrameId, Map<String, String> params) {
        // Always tagged TOUCH_TYPE_1, whatever touch actions are added later. Another type needs
        // setType.
        super(FrameType.TOUCH_TYPE_1, id, charKey, textId, imageId, nextFrameId, params);
        touches = new LinkedList<TouchAction>();
        
    }
    
    /**
     * Adds a touch to the frame.
     * @param touchObject The touchObject to be added.
     */
    public void addTouchAction(TouchAction touchObject)
    {
        touches.add(touchObject);
    }

    public List<TouchAction> getTouches() {
        // This is the frame's own list, in insertion order. It is empty, never null, when no touch
        // was added.
        return touches;
    }

    @Override
    public String toString() {
        return String.format("%s [id:%s, touches:%s]", getClass().getSimpleName(),
                this.id, this.touches);
    }

}
