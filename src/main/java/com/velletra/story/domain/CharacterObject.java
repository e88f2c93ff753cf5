package com.velletra.story.domain;

/**
 * Reflects a character from the story XML.
 *
 * A character has a name and a default image.
 *
 */
public class CharacterObject {
    
    /**
     * The XML tag name.
     */
    public static final String TAG_NAME = "char";
    
    /**
     * The name is also the lookup key in StoryObject, so two characters with the same name cannot
     * both be looked up. The one later in the list replaces the earlier.
     */
    private String name;
    private Integer imageId;
    
    /**
     * Constructor.
     * @param name The character's name.
     * @param imageId The character's default image.
     */
    public CharacterObject(String name, Integer imageId) {
        this.name = name;
        this.imageId = imageId;
    }
    
    /**
     * @return The id of the default image of the character. 
     */
    public Integer getImageId() {
        return imageId;
    }
    
    /**
     * @return The name of the character. 
     */
    public String getName() {
        return name;
    }
    
    @Override
    public String toString() {
        return String.format("%s [name:%s, img:%s]", getClass().getSimpleName(), this.name, this.imageId);
    }
}
