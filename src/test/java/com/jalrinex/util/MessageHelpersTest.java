/*
 * Checks the XML helpers in MessageParser and RscUtil and the JSON helpers JsonHandler and
 * JsonUtil against expected values built as ordered maps. Repeated sibling elements are expected
 * to become lists of maps, leaf text is trimmed, and writing a map and reading it back must give
 * the same map.
 */
package com.jalrinex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;

public class MessageHelpersTest {

    private static final String REQUEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MbfService><input1>"
            + "<MbfHeader><ServiceCode>SC</ServiceCode></MbfHeader>"
            + "<MbfBody><name> n </name><row><a>1</a></row><row><a>2</a></row></MbfBody></input1></MbfService>";

    /**
     * Takes alternating keys and values into a LinkedHashMap that keeps their order; an odd count
     * of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void esbRequestBodyIsReadIntoMaps() {
        // The padded name becomes "n", and the two row siblings become a list of two maps.
        Map<String, Object> body = map("name", "n", "row", Arrays.asList(map("a", "1"), map("a", "2")));
        assertEquals(body, MessageParser.getESBRequestHash(REQUEST));
        assertEquals(body, RscUtil.getMbfBody(REQUEST));
        assertEquals(map("MbfService", map("input1", map("MbfHeader", map("ServiceCode", "SC"), "MbfBody", body))),
                MessageParser.messageToObject(REQUEST));
        // An empty message, or one with output1 instead of input1, yields null.
        assertNull(RscUtil.getMbfBody(""));
        assertNull(RscUtil.getMbfBody("<MbfService><output1><a>1</a></output1></MbfService>"));
    }

    @Test
    public void malformedXmlFails() {
        try {
            MessageParser.messageToObject("<MbfService><input1></MbfService>");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Xml消息转换为对象过程中发生异常", e.getMessage());
        }
        try {
            RscUtil.messageToObject("not xml");
            fail();
        } catch (RuntimeException e) {
            // the parser's own text
        }
    }

    @Test
    public void mapsAreWrittenAsXmlWithoutTheDeclaration() {
        Map<String, Object> body = map("id", "7", "item", Arrays.asList("a", "b"), "empty", null);
        // A list becomes repeated elements, a null value a self-closing element, and no XML
        // declaration is written.
        assertEquals("<id>7</id><item>a</item><item>b</item><empty/>", MessageParser.objectToMessage(body));
        assertEquals(MessageParser.objectToMessage(body), RscUtil.objectToMessage(body));

        Map<String, Object> nested = map("root", map("a", "1 < 2", "b", Arrays.asList(map("c", "x"), map("c", "y"))));
        // The < inside a value must be escaped on writing and restored on reading for this round
        // trip to hold.
        assertEquals(nested, RscUtil.messageToObject(RscUtil.objectToMessage(nested)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void httpAnswerWrapsTheBodyInACompleteMessage() {
        // The body is wrapped with service code SC, operation OP and app; the header and body are
        // then read back from output1.
        String answer = MessageParser.objectToHttpMessage(map("id", "7", "item", Arrays.asList("a", "b")), "SC", "OP", "app");
        Map<String, Object> output = (Map<String, Object>) ((Map<String, Object>) MessageParser.messageToObject(answer)
                .get("MbfService")).get("output1");
        Map<String, Object> header = (Map<String, Object>) output.get("MbfHeader");
        assertEquals("SC", header.get("ServiceCode"));
        assertEquals("OP", header.get("Operation"));
        // The generated UId is expected to be 32 characters long.
        assertEquals(32, ((String) header.get("UId")).length());
        assertEquals(map("Status", "COMPLETE"), header.get("ServiceResponse"));
        assertEquals(map("id", "7", "item", Arrays.asList("a", "b")), output.get("MbfBody"));
    }

    @Test
    public void jsonIsReadIntoMapsAndLists() {
        // Numbers stay Integer, a nested object becomes a map, and an array becomes a list of maps
        // or plain values.
        String json = "{\"a\":1,\"o\":{\"b\":\"x\"},\"arr\":[{\"c\":2}],\"p\":[\"x\",3],\"s\":\"t\"}";
        Map<String, Object> expected = map("a", 1, "o", map("b", "x"), "arr", Collections.singletonList(map("c", 2)),
                "p", Arrays.asList("x", 3), "s", "t");
        assertEquals(expected, JsonHandler.getHashData(json));
        JSONObject object = JSONObject.fromObject(json);
        assertEquals(expected, JsonHandler.getHashData(object));

        assertEquals(1, JsonUtil.getJsonArray(object, "arr").size());
        // A blank key, a missing key and a key holding a string, not an array, each give null.
        assertNull(JsonUtil.getJsonArray(object, ""));
        assertNull(JsonUtil.getJsonArray(object, "missing"));
        assertNull(JsonUtil.getJsonArray(object, "s"));
    }
}
