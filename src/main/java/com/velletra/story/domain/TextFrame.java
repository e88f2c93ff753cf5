package com.velletra.story.domain;

import java.util.Map;

/**
 * Reflects a text frame from the story: a picture with the text of a character.
 * End frames are text frames too, retyped with setType.
 *
 */
public class TextFrame extends FrameObject {

    /**
     * Constructor.
     * @param id The frame's ID.
     * @param charKey The character key for this frame.
     * @param textId The id of the text displayed.
     * @param imageId The id of the image.
     * @param nextFrameId The id of the next frame.
     * @param params The additional parameters of the frame.
     */
    public TextFrame(Integer id, String charKey, Integer textId, Integer imageId, Integer nextFrameId, Map<String, String> params) {
        super(FrameType.TXT, id, charKey, textId, imageId, nextFrameId, params);
    }

    @Override
    public String toString() {
        return String.format("%s [id:%s, char:%s, txt:%s, img:%s, next:%s]", getClass().getSimpleName(),
                this.id, this.charKey, this.textId, this.imageId, this.nextFrameId);
    }
}
