package com.evromex.model;

/**
 * Karaoke room found by the POS system from the Wi-Fi access point, or built from a reservation.
 * Gson fills it from the room lookup reply; a key missing from the reply stays null.
 */
public class ModelRoom {
    private Integer id;
    private Integer karaoke_id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getKaraoke_id() {
        return karaoke_id;
    }

    public void setKaraoke_id(int karaoke_id) {
        this.karaoke_id = karaoke_id;
    }

    public String getName() {
        return name;
    }
}
