/*
 * Builds the text of a lesson in JSON and deserialises it with Jackson into a DefaultVocabulary.
 * The JSON holds pairCount pairs, each with a fresh random UUID and the given sound on its first
 * element, and iterationCount iterations with indices 0 to iterationCount - 1.
 */
package com.elreza.motherrussia;

import com.fasterxml.jackson.databind.ObjectMapper;

import eu.vocabularytrainer.vocabulary.DefaultVocabulary;
import eu.vocabularytrainer.vocabulary.interfaces.Vocabulary;

import java.io.IOException;
import java.util.UUID;

/**
 * Test helper: a lesson read as the app reads its lesson file, with pairs "ru0"/"en0", "ru1"/"en1"...
 */
public final class Lesson {

    private Lesson() {
    }

    public static Vocabulary vocabulary(int pairCount, int iterationCount, String sound) throws IOException {
        StringBuilder json = new StringBuilder("{\"pairs\": [");
        for (int i = 0; i < pairCount; i++) {
            // A comma goes before every element but the first; pairCount 2 gives "[{...},{...}]"
            // with no trailing comma.
            json.append(i > 0 ? "," : "").append("{\"uuid\": \"").append(UUID.randomUUID())
                    .append("\", \"first\": {\"title\": \"ru").append(i).append("\", \"sound\": \"").append(sound)
                    .append("\"}, \"second\": {\"title\": \"en").append(i).append("\"}}");
        }
        json.append("], \"iterations\": [");
        for (int i = 0; i < iterationCount; i++) {
            json.append(i > 0 ? "," : "").append("{\"index\": ").append(i).append("}");
        }
        // The closing "]}" is appended here, so pairCount 0 and iterationCount 0 give {"pairs":
        // [], "iterations": []}.
        return new ObjectMapper().readValue(json.append("]}").toString(), DefaultVocabulary.class);
    }
}
