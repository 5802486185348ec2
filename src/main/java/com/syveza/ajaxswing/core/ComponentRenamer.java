package com.syveza.ajaxswing.core;

import java.awt.Component;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 *
 * This class allows to generate the same unique names for the given component names
 * and within the same application. The Swing components can have a same name but the AJAX UI
 * must have unique identifiers for them. The idea is that different client agents (sessions)
 * will see same names for same components.
 */
public class ComponentRenamer {

    /**
     * Keyed by object identity rather than equals(), so two distinct components that compare equal
     * still get separate names. A component keeps the first name it was given.
     */
    private IdentityHashMap renameMap = new IdentityHashMap();
    /**
     * Maps a digit-free base name, including the parent suffix, to the next index to hand out for
     * it.
     */
    private Map basenameMap = new HashMap();

    /** The static factory method returning one renamer per client agent */
    public static ComponentRenamer getComponentRenamer(){
        // Lookup and creation share one lock, so concurrent callers for the same agent get a
        // single renamer. If there is no current agent, the null key makes all such callers share
        // one renamer, since WeakHashMap accepts null keys.
        synchronized(renamers){
            ClientAgent ca = ClientAgent.getCurrentInstance();
            ComponentRenamer ret = (ComponentRenamer)(renamers.get(ca));
            if (ret == null){
                ret = new ComponentRenamer();
                renamers.put(ca, ret);
            }
            return ret;
        }
    }

    /**
     * Weak keys let a renamer be dropped once its client agent is no longer strongly reachable.
     */
    private static final WeakHashMap renamers = new WeakHashMap();

    
    /**
     * Gets the new name for the component. The new name will be unique.
     * The method is for internal use.
        @param parentName full new name of the parent as returned by this method for the parent
        @return new name for the component
     */
    public synchronized String renameComponent(StringBuilder name, String parentName, Component component){
        String result = null;
        // A null name is returned as null and the component is not recorded.
        if (name == null){
            return null;
        }

        // Quick return for the renamed component
        result = (String)renameMap.get(component);
        if (result != null){
            name.delete(0, name.length());
            name.append(result);
            return result;
        }

        synchronized(this){
            // Remove all digits from the name
            int l = name.length();
            // Digits are stripped so that indexes added here do not pile up on the next rename.
            // Stepping i back after a delete keeps the character that shifted into place from
            // being skipped.
            for(int i = 0; i < l; i++){
                if (Character.isDigit(name.charAt(i))){
                    name.deleteCharAt(i);
                    i--;
                    l = name.length();
                }
            }

            // The index goes here, between the stripped name and the parent suffix.
            int origNameStart = name.length(); 
            if (parentName != null){
                // The parent is renamed already and this name already includes
                // delimiters and indexes
                name.append("_");
                name.append(parentName);
            }
            
            String baseName = name.toString();
            Integer baseNameIndex = (Integer)basenameMap.get(baseName);
            if (baseNameIndex == null){
                // new generic name
                baseNameIndex = new Integer(0);
            }
            // Example: name "ok" with parent "panel0" gives base "ok_panel0". The first component
            // gets "ok0_panel0" and the next "ok1_panel0". Digits in the parent name are kept.
            name.insert(origNameStart, baseNameIndex);

            Integer newIndex = new Integer(baseNameIndex.intValue() + 1);
            basenameMap.put(baseName, newIndex);

            String newName = name.toString();
            renameMap.put(component, newName);
            result = newName;
        }
        return result;
    }
}
