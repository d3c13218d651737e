package com.evromex.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One question and its answer on the FAQ screen.
 */
public class FAQModel {
    private String question;
    private String answer;

    /**
     * Parses a JSON array such as [{"question":"…","answer":"…"}]. An empty string, as an unset
     * Remote Config value reads, gives an empty list.
     */
    public static List<FAQModel> fromJson(String json) {
        List<FAQModel> faqs = new Gson().fromJson(json, new TypeToken<List<FAQModel>>() {}.getType());
        return faqs != null ? faqs : new ArrayList<>();
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
