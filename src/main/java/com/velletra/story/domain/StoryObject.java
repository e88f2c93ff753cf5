package com.velletra.story.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflects the complete contents of a story.
 * A story is composed of scenes and characters.
 *
 */
public class StoryObject {
        
    private Map<String, CharacterObject> characterObjects;
    private Map<Integer, SceneObject> sceneObjects;
    
    /**
     * Constructor.
     * @param characterObjectsList The complete list of characters loaded from the story.
     * @param sceneObjectsList The complete list of scenes loaded from the story.
     */
    public StoryObject(List<CharacterObject> characterObjectsList, List<SceneObject> sceneObjectsList) {
                        
        // Both lists must be non-null, because the loops below iterate them directly.
        this.characterObjects = new HashMap<String, CharacterObject>();
        this.sceneObjects = new HashMap<Integer, SceneObject>();
        
        // Map the characters by name.
        for(CharacterObject characterObject : characterObjectsList) {
           // A later character with the same name overwrites an earlier one, so the last one in
           // the list wins.
           characterObjects.put(characterObject.getName(), characterObject);
        }
        
        // Map the scenes by id.
        for(SceneObject sceneObject : sceneObjectsList) {           
            // Scenes with a duplicate id follow the same rule: the last one in the list wins.
            sceneObjects.put(sceneObject.getId(), sceneObject);
        }
    }
    
    /**
     * @param name The name of the character looked for.
     * @return CharacterObject The character with the given name, if it exists.
     */
    public CharacterObject getCharacterObject(String name) {
        return characterObjects.get(name);
    }
    
    /**
     * @param id The id of the scene looked for.
     * @return The SceneObject with the given id, if it exists.
     */
    public SceneObject getSceneObject(Integer id) {
        return sceneObjects.get(id);
    }
    
}
