package com.velletra.story.domain;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reflects a choice frame from the story. Involves a collection of ChoiceObjects
 * that the player can choose from.
 *
 */
public class ChoiceFrame extends FrameObject {

    
    
    private List<ChoiceObject> choiceObjects;
    
    /**
     * Constructor.
     * @param id The frame's ID.
     * @param charKey The character key for this frame.
     * @param textId The id of the text displayed.
     * @param imageId The id of the image.
     * @param nextFrameId The id of the next frame.
     * @param params The additional parameters of the frame.
     * @see ChoiceObject
     */
    public ChoiceFrame(Integer id, String charKey, Integer textId, Integer imageId, Integer nextFrameId, Map<String, String> params) {
        super(FrameType.CHOICE, id, charKey, textId, imageId, nextFrameId, params);
        // A LinkedList keeps the choices in the order they were added, and getChoiceObjects
        // returns them in that order. A frame with no added choices gives an empty list, never
        // null.
        choiceObjects = new LinkedList<ChoiceObject>();
    }
    
    /**
     * Adds a choice to the frame.
     * @param choiceObject The choiceObject to be added.
     */
    public void addChoiceObject(ChoiceObject choiceObject)
    {
        choiceObjects.add(choiceObject);
    }

    @Override
    public String toString() {
        return String.format("%s [id:%s, char:%s, txt:%s, img:%s, next:%s, choices:%s]", getClass().getSimpleName(),
                this.id, this.charKey, this.textId, this.imageId, this.nextFrameId, this.choiceObjects);
    }

    /**
     * @return choiceObjects The complete list of choiceObjects.
     */
    public List<ChoiceObject> getChoiceObjects() {
        // This is the frame's own list, not a copy, so adding or removing entries through it
        // changes this frame's choices.
        return choiceObjects;
    }    
}
