/*
 * Checks JsonUtils' conversions between JSON text and string maps, lists of maps and flat string
 * lists: round trips, how non-string values are handled, and that null text gives empty results
 * while malformed text is refused with IllegalArgumentException.
 */
package com.vmware.lookupsvc.lsadapter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonUtilsTest {

   @Test
   void convertsMapsAndArraysBothWays() {
      Map<String, String> map = Map.of("Id", "svc1", "Type", "sso");
      assertEquals(map, JsonUtils.jsonToMap(JsonUtils.mapToJson(map)));

      List<Map<String, String>> maps = new ArrayList<>(List.of(Map.of("a", "b"), Map.of("c", "d")));
      // The list-of-maps result is copied into an ArrayList so the comparison is ordered list
      // equality.
      assertEquals(maps, new ArrayList<>(JsonUtils.jsonToMapAray(JsonUtils.arrayToJson(maps))));

      List<String> flat = Arrays.asList("x", "y", null);
      // A null element survives the round trip in its place.
      assertEquals(flat, JsonUtils.jsonToFlatArray(JsonUtils.arrayToJson(flat)));
   }

   @Test
   void mapValuesKeepStringsArraysAndNulls() {
      Map<String, String> map = JsonUtils.jsonToMap("{\"a\":\"x\",\"b\":[\"y\"],\"c\":null}");
      assertEquals("x", map.get("a"));
      // A nested array is kept as its compact JSON text, and a JSON null stays as a key with a
      // null value.
      assertEquals("[\"y\"]", map.get("b"));
      assertTrue(map.containsKey("c"));
      assertNull(map.get("c"));
      // A number is neither a string nor an array, so it is refused.
      assertThrows(IllegalArgumentException.class, () -> JsonUtils.jsonToMap("{\"n\":1}"));
   }

   @Test
   void nullTextGivesEmptyResults() {
      assertTrue(JsonUtils.jsonToMap(null).isEmpty());
      assertTrue(JsonUtils.jsonToMapAray(null).isEmpty());
      assertTrue(JsonUtils.jsonToFlatArray(null).isEmpty());
   }

   @Test
   void badJsonIsRefused() {
      assertThrows(IllegalArgumentException.class, () -> JsonUtils.jsonToMap("{not json"));
      assertThrows(IllegalArgumentException.class, () -> JsonUtils.jsonToMapAray("[{"));
      // An object where a flat array is expected is refused too.
      assertThrows(IllegalArgumentException.class, () -> JsonUtils.jsonToFlatArray("{}"));
   }
}
