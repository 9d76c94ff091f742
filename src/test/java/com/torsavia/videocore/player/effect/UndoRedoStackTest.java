package com.torsavia.videocore.player.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UndoRedoStackTest {

    @Test
    public void undoReturnsTheStateBeforeAndRedoGivesItBack() {
        UndoRedoStack<String> stack = new UndoRedoStack<>();
        stack.push("A");
        stack.push("B");

        assertEquals("A", stack.undo());
        assertTrue(stack.canRedo());
        assertNull(stack.undo());
        assertFalse(stack.canUndo());
        assertNull(stack.undo());

        assertEquals("A", stack.redo());
        assertEquals("B", stack.redo());
        assertFalse(stack.canRedo());
        assertNull(stack.redo());
    }

    @Test
    public void aNewPushDropsTheRedoHistory() {
        UndoRedoStack<String> stack = new UndoRedoStack<>();
        stack.push("A");
        stack.push("B");
        stack.undo();
        stack.push("C");

        assertFalse(stack.canRedo());
        assertEquals("A", stack.undo());
    }
}
