/*
 * Plain data carrier pairing a participant's contact fields and device id with their answer map.
 */
package com.sellavel.quiz.model;

import java.util.Map;

public class QuizResponseDTO {
    public String name;
    public String address;
    public String country;
    public String email;
    public String phone;
    public String deviceId;

    public Map<String, String> response;
}
