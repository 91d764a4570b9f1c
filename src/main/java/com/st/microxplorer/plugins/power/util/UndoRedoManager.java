package com.st.microxplorer.plugins.power.util;

import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *
 * A list of undo/redo actions.
 *
 *
 */
public final class UndoRedoManager {

    /** The list of actions. */
    private List<String> listOfActions = null;
    /** The current action. */
    private int currentAction = -1;
    /**
     * Bound once at construction; actions keep targeting this table even if the shared current
     * table is later replaced.
     */
    private AbstractSequenceTable sequenceTable;


    /**
     * Creates an empty list of actions applied to the current sequence table.
     */
    public UndoRedoManager() {
        listOfActions = new ArrayList<>();
        sequenceTable = SharedServices.getCurrentSequenceTable();
    }

    /**
     * Clear.
     */
    public void clear() {

        listOfActions.clear();
        currentAction = -1;
    }


    /**
     * Adds an action, dropping the actions after the current one.
     *
     * @param action the action
     */
    public void add(String action) {

        // Adding after undos drops the redo branch: with 4 actions and currentAction 1, entries 3
        // and 2 are removed before the new one is appended.
        if (currentAction < listOfActions.size() - 1) {
            for (int index = listOfActions.size() - 1; index > currentAction; index--) {
                listOfActions.remove(index);
            }
        }

        listOfActions.add(action);
        currentAction = listOfActions.size() - 1;
    }


    /**
     * Undo.
     */
    public void undo() {

        if (isUndoAvailable()) {
            String action = listOfActions.get(currentAction);
            // The index moves back before the table is updated, so currentAction always points at
            // the last applied action, or -1 when none is.
            currentAction--;
            sequenceTable.undoAction(action);
        }
    }


    /**
     * Redo.
     */
    public void redo() {

        if (isRedoAvailable()) {
            // Redo advances first and then reapplies the action now at currentAction, mirroring
            // undo.
            currentAction++;
            String action = listOfActions.get(currentAction);
            sequenceTable.redoAction(action);
        }
    }


    /**
     * Checks if is redo available.
     *
     * @return true, if is redo available
     */
    public boolean isRedoAvailable() {

        return ((listOfActions.size() > 0) && (currentAction < listOfActions.size() - 1));
    }


    /**
     * Checks if is undo available.
     *
     * @return true, if is undo available
     */
    public boolean isUndoAvailable() {

        return (currentAction >= 0);
    }
}
