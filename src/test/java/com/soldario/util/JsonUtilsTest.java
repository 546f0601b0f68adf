/*
 * Checks that the dictionary saved on first launch parses into the picker entity lists and yields
 * the customer service phone, and that parseListAuto turns a raw JSON array into plain Java
 * values. The first test starts the login activity and waits for the loaded-data preference flag.
 * It then reads the saved file back and passes each named array to parseList with its entity
 * class.
 */
package com.soldario.util;

import com.soldario.app.WeiXinLoginActivity;
import com.soldario.TestSupport;
import com.soldario.entity.CaseType;
import com.soldario.entity.Major;
import com.soldario.entity.Provices;
import com.soldario.entity.ServiceEnum;
import com.soldario.entity.Trades;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The editors' pickers read their lists from data.txt, the dictionary the launcher downloads and saves. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void parsesTheSavedDictionaryListsAndPhone() throws Exception {
        // Before any activity runs, no saved file exists, so the phone lookup must give an empty
        // string and not fail.
        assertEquals("", JsonUtils.getCustomerServicePhone()); // no data.txt yet
        Robolectric.setupActivity(WeiXinLoginActivity.class);
        // The dictionary arrives asynchronously, so reading the file before this flag turns true
        // would find nothing.
        TestSupport.await(() -> PrefsUtils.getBoolean(PrefsUtils.LOAD_DATA_KEY, false));
        JSONObject data = new JSONObject(FileUtil.readFile(FileUtil.DATA_FILE_NAME));

        List<Provices> provinces = JsonUtils.parseList(data.getString("provices"), Provices.class);
        Provices.Child2 city = provinces.get(0).getChild().get(0);
        // Region ids nest by prefix: a city's id starts with its province's id, and a third-level
        // id starts with its city's id and is six characters long.
        assertTrue(city.getId().startsWith(provinces.get(0).getId()));
        assertTrue(city.getChild().get(0).getThreeWheelId().startsWith(city.getId()));
        assertEquals(6, city.getChild().get(0).getThreeWheelId().length());

        List<CaseType> caseTypes = JsonUtils.parseList(data.getString("caseTypes"), CaseType.class);
        assertEquals("民事案件", caseTypes.get(0).getOneWheelName());
        assertEquals("合同纠纷", caseTypes.get(0).getChild().get(0).getTwoWheelName());
        List<Major> majors = JsonUtils.parseList(data.getString("majors"), Major.class);
        assertEquals("合同", majors.get(0).getChildren().get(0).getFruitText());
        List<Trades> trades = JsonUtils.parseList(data.getString("trades"), Trades.class);
        assertEquals(2, trades.get(1).getTradeId());
        List<ServiceEnum> posts = JsonUtils.parseList(data.getString("lawyerPostDict"), ServiceEnum.class);
        // Every array element must become one entity, so the two counts match.
        assertEquals(data.getJSONArray("lawyerPostDict").length(), posts.size());
        assertEquals("专职律师", posts.get(1).getName());

        assertEquals("400-800-1234", JsonUtils.getCustomerServicePhone());
    }

    @Test
    public void parseListAutoReadsEachElementAsItsJsonKind() {
        List<Object> list = JsonUtils.parseListAuto("[\"专职律师\", 2, {\"id\": \"1\"}]");
        assertEquals("专职律师", list.get(0));
        // JSON numbers come back as Double, so 2 equals 2.0 here; JSON objects come back as Maps
        // keyed by name.
        assertEquals(2.0, list.get(1));
        assertEquals("1", ((java.util.Map<?, ?>) list.get(2)).get("id"));
    }
}
