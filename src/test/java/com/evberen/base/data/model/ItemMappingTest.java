package com.evberen.base.data.model;

import static org.junit.Assert.assertEquals;

import com.evberen.base.data.network.ApiClient;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemMappingTest {

    @Test
    public void genreEntryMapsNameAndImageOntoItem() throws Exception {
        JSONArray json = new JSONArray("[{\"code\":\"drama\",\"name\":\"Drama\",\"backGroundImageUrl\":\"http://img/d.png\"}]");

        List<Item> items = ApiClient.getInstance().parseList(json, Item.class);

        assertEquals("drama", items.get(0).getCode());
        assertEquals("Drama", items.get(0).getTitle());
        assertEquals("http://img/d.png", items.get(0).getImage());
    }
}
