/*
 * Generic undo/redo over two stacks: push adds to the undo list and empties the redo stack, undo
 * moves the top entry to the redo stack, and redo moves it back.
 */
package com.torsavia.videocore.player.effect;

import java.util.ArrayList;
import java.util.LinkedList;

class UndoRedoStack<T> {

    private final ListBuffer<T> undoStack;
    private final LinkedList<T> redoStack;

    UndoRedoStack() {
        undoStack = new ListBuffer<>();
        redoStack = new LinkedList<>();
    }

    /**
     * 增添undo和redo操作
     */
    void push(T item) {
        undoStack.add(item);

        redoStack.clear();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    /**
     * 执行redo操作
     */
    T redo() {
        if (redoStack.isEmpty()) {
            return null;
        }

        T item = redoStack.pop();
        if (item != null) {
            undoStack.add(item);
        }

        return item;
    }

    /**
     * 执行undo操作
     */
    T undo() {
        if (undoStack.isEmpty()) {
            return null;
        }

        T item = undoStack.remove(undoStack.size() - 1);
        if (item != null) {
            redoStack.push(item);
        }

        // Returns the state now on top, not the one removed: after pushing A then B, undo returns
        // A, and with only A pushed it returns null.
        return undoStack.isEmpty() ? null : undoStack.get(undoStack.size() - 1);
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * 这个类用来存放undo的stack
     */

    private static class ListBuffer<T> extends ArrayList<T> {


    }
}
