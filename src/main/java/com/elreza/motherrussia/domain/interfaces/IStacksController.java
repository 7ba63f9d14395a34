/*
 * Declares a controller that holds a stack model, plays a sound, answers a guess by pair ID and
 * also receives StackedViews listener callbacks.
 */
package com.elreza.motherrussia.domain.interfaces;

import com.elreza.motherrussia.gui.vocabulary_options.StackedViews;

import java.util.UUID;

public interface IStacksController extends StackedViews.StackedViewsListener {

    void setModel(IStackModel stackModel);
    IStackModel getModel();
    void playSound();
    boolean doGuess(UUID id);
}
