/*
 * Integration tests for the DAL client over three databases. Setup creates each shard's t_item
 * table and an add_num procedure on the default shard, then loads dal-context.xml for the
 * dalClient bean. Rows are removed before each test. Rows are counted with plain JdbcTemplate
 * queries that bypass the client, which shows which shard a statement ran on. The tests cover
 * unmarked statements, routing by ShardHelper marks and by shopcode, paging, the read-only client
 * and SQL lookup by id.
 */
package com.jalrinex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * BaseDalClient as a Spring bean over three MariaDB databases on 127.0.0.1 (root, empty password).
 */
public class DalClientTest {

    /**
     * The first entry is where unmarked statements are expected to run.
     */
    private static final String[] SHARDS = { "shard_default", "shard1", "shard2" };
    private static GenericXmlApplicationContext context;
    private static BaseDalClient dal;

    @BeforeClass
    public static void createShards() {
        // An empty database name gives a server-level URL, which is needed to create the
        // databases.
        JdbcTemplate server = jdbc("");
        for (String shard : SHARDS) {
            server.execute("CREATE DATABASE IF NOT EXISTS " + shard);
            jdbc(shard).execute("CREATE TABLE IF NOT EXISTS t_item (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), shop INT)");
        }
        // Dropping first lets setup run again, since CREATE PROCEDURE fails when add_num already
        // exists.
        jdbc("shard_default").execute("DROP PROCEDURE IF EXISTS add_num");
        jdbc("shard_default").execute("CREATE PROCEDURE add_num(IN a INT, IN b INT, OUT s INT) BEGIN SET s = a + b; END");
        // Loaded only after every database, table and the procedure exist.
        context = new GenericXmlApplicationContext("classpath:dal-context.xml");
        dal = context.getBean("dalClient", BaseDalClient.class);
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @Before
    public void emptyTables() {
        // DELETE keeps AUTO_INCREMENT counters, so ids keep growing across tests; the tests
        // compare ids read back, never fixed values.
        for (String shard : SHARDS) {
            jdbc(shard).execute("DELETE FROM t_item");
        }
    }

    private static JdbcTemplate jdbc(String database) {
        // Each call builds a new DriverManagerDataSource, which opens a fresh connection for each
        // statement.
        return new JdbcTemplate(new DriverManagerDataSource("jdbc:mariadb://127.0.0.1:3306/" + database + "?user=root"));
    }

    /**
     * Counts straight from the database, so the result shows where rows landed regardless of the
     * client's routing.
     */
    private static int rows(String shard) {
        return jdbc(shard).queryForObject("SELECT COUNT(*) FROM t_item", Integer.class);
    }

    private static Map<String, Object> item(String name, int shop) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("shop", shop);
        return params;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unmarkedStatementsRunOnTheDefaultShard() {
        // The Map and Object overloads of execute are both expected to report one affected row.
        assertEquals(1, dal.execute("item.insert", item("a", 1)));
        assertEquals(1, dal.execute("item.insert", (Object) item("b", 2)));
        // Returns the generated id of the inserted row, which is compared later with what
        // item.byName reads back.
        Number key = dal.execute4PrimaryKey("item.insert", item("c", 3));
        // batchUpdate returns one count per parameter map, so 2 here. With the three single
        // inserts, the default shard then holds 5 rows.
        assertEquals(2, dal.batchUpdate("item.insert", new Map[] { item("d", 4), item("e", 5) }).length);
        assertEquals(5, rows("shard_default"));
        assertEquals(0, rows("shard1"));

        Map<String, Object> byName = new HashMap<>();
        byName.put("name", "c");
        assertEquals(key.intValue(), ((Number) dal.queryForMap("item.byName", byName).get("id")).intValue());
        assertEquals(3, ((Number) dal.queryForMap("item.byName", (Object) byName).get("shop")).intValue());
        // item.count is run with an empty parameter map and gives 5.
        assertEquals(Integer.valueOf(5), dal.queryForObject("item.count", new HashMap<String, Object>(), Integer.class));
        assertEquals(Integer.valueOf(5), dal.queryForObject("item.count", (Object) new HashMap<String, Object>(), Integer.class));
        // Maps each row to its name followed by its shop, so row c with shop 3 gives c3.
        RowMapper<String> nameMapper = (rs, i) -> rs.getString("name") + rs.getInt("shop");
        assertEquals("c3", dal.queryForObject("item.byName", byName, nameMapper));
        assertEquals("c3", dal.queryForObject("item.byName", (Object) byName, nameMapper));
        // The rows are expected in insertion order, a to e.
        List<String> names = Arrays.asList("a", "b", "c", "d", "e");
        assertEquals(names, dal.queryForList("item.names", new HashMap<String, Object>(), String.class));
        assertEquals(names, dal.queryForList("item.names", (Object) new HashMap<String, Object>(), String.class));
        assertEquals(5, dal.queryForList("item.all", new HashMap<String, Object>()).size());
        assertEquals("e", dal.queryForList("item.all", (Object) new HashMap<String, Object>()).get(4).get("name"));
        assertEquals("a1", dal.queryForList("item.all", new HashMap<String, Object>(), nameMapper).get(0));
        assertEquals("b2", dal.queryForList("item.all", (Object) new HashMap<String, Object>(), nameMapper).get(1));

        Map<String, Object> numbers = new HashMap<>();
        numbers.put("a", 2);
        numbers.put("b", 3);
        // Calls add_num with a=2 and b=3. The out parameter s comes back in the result map under
        // its own name, and 2+3=5.
        Map<String, Object> out = dal.call("item.addNum", numbers, Arrays.<SqlParameter>asList(
                new SqlParameter("a", Types.INTEGER), new SqlParameter("b", Types.INTEGER), new SqlOutParameter("s", Types.INTEGER)));
        assertEquals(5, ((Number) out.get("s")).intValue());
    }

    @Test
    public void shardNameStatementsRunOnTheNamedShard() {
        // shardByName marks the parameters so that the statement runs on shard1 only.
        Map<String, Object> params = item("x", 0);
        ShardHelper.shardByName(params, ShardHelper.ShardName.SHARD1);
        dal.execute("item.shardName.insert", params);
        assertEquals(1, rows("shard1"));
        assertEquals(0, rows("shard2"));

        Map<String, Object> count = new HashMap<>();
        ShardHelper.shardByName(count, ShardHelper.ShardName.SHARD2);
        // A count marked for shard2 reads its empty table and gives 0.
        assertEquals(Integer.valueOf(0), dal.queryForObject("item.shardName.count", count, Integer.class));

        // Without a mark, the same statement falls back to the default shard.
        dal.execute("item.shardName.insert", item("y", 0));
        assertEquals(1, rows("shard_default"));
    }

    @Test
    public void shardShopCodeStatementsRouteByShopCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "z");
        // The shopcode value 2 routes the insert to shard2.
        params.put("shopcode", "2");
        dal.execute("item.shardShopCode.insert", params);
        assertEquals(1, rows("shard2"));
        assertEquals(0, rows("shard_default") + rows("shard1"));

        try {
            // A statement routed by shopcode fails when that key is absent; the message prefix is
            // checked below.
            dal.execute("item.shardShopCode.insert", item("w", 1));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("分库参数缺失"));
        }
    }

    @Test
    public void pagesTakePageAndSizeAsStrings() {
        // Puts 25 rows, n0 to n24, into shard1.
        for (int i = 0; i < 25; i++) {
            Map<String, Object> params = item("n" + i, i);
            ShardHelper.shardByName(params, ShardHelper.ShardName.SHARD1);
            dal.execute("item.shardName.insert", params);
        }
        Map<String, Object> params = new HashMap<>();
        ShardHelper.shardByName(params, ShardHelper.ShardName.SHARD1);
        params.put("page", "3");
        params.put("pageSize", "10");
        // Page 3 of size 10 covers rows 21 to 25, so it holds 5 rows; the total of 25 comes from
        // counting.
        Page<?> page = dal.queryForListPage("item.shardName.all", params);
        assertEquals(5, page.getList().size());
        assertEquals(25, page.getCount());
        assertEquals(3, page.getPage());
        assertEquals(10, page.getPageSize());

        params = new HashMap<>();
        ShardHelper.shardByName(params, ShardHelper.ShardName.SHARD1);
        params.put("page", "2");
        params.put("pageSize", "20");
        // With the total given, page 2 of size 20 again covers rows 21 to 25, starting at n20.
        page = dal.queryForListPage("item.shardName.all", params, 25);
        assertEquals(5, page.getList().size());
        assertEquals("n20", ((Map<?, ?>) page.getList().get(0)).get("name"));

        Map<String, Object> none = new HashMap<>();
        none.put("name", "nobody");
        none.put("pageSize", 5);
        // No row matches, so the page reports count 0, page 1, size 10 and a null list, even
        // though pageSize 5 was passed.
        page = dal.queryForListPage("item.byName", none);
        assertEquals(0, page.getCount());
        assertEquals(1, page.getPage());
        assertEquals(10, page.getPageSize());
        assertNull(page.getList());
    }

    @Test
    public void pagesWithAGivenCountMatchPagesWithoutOneForUnmarkedStatements() {
        for (int i = 0; i < 23; i++) {
            dal.execute("item.insert", item("u" + i, i));
        }
        Map<String, Object> params = new HashMap<>();
        // Here page is an Integer and pageSize is absent. With 23 rows and a size of 10, page 3
        // holds rows 21 to 23, so 3 rows.
        params.put("page", 3);
        Page<?> counted = dal.queryForListPage("item.all", params);
        params = new HashMap<>();
        params.put("page", 3);
        // Passing the real total is expected to give the same rows as counting does.
        Page<?> given = dal.queryForListPage("item.all", params, 23);
        assertEquals(3, counted.getList().size());
        assertEquals(23, counted.getCount());
        assertEquals(counted.getList(), given.getList());
        assertEquals(23, given.getCount());
    }

    @Test
    public void readOnlyClientReadsThroughCommonDalClient() {
        dal.execute("item.insert", item("r", 1));
        // The read-only client taken from the CommonDalClient bean is expected to see the row
        // written through dal.
        ReadOnlyDal readOnly = context.getBean(CommonDalClient.class).getReadOnlyDalClient();
        assertEquals("r", readOnly.queryForList("item.all", new HashMap<String, Object>()).get(0).get("name"));
        assertEquals(1, readOnly.queryForListPage("item.all", new HashMap<String, Object>()).getCount());
    }

    @Test
    public void xmlResourceGivesStatementsById() {
        // An empty anonymous subclass is enough to use XmlResource directly.
        XmlResource resource = new XmlResource() {
        };
        resource.setResources(new Resource[] { new ClassPathResource("sqlMap/test-item.xml") });
        // Statements become available only after parseResource, which needs the resources to be
        // set first.
        resource.parseResource();
        assertEquals("SELECT COUNT(*) FROM t_item", resource.getSQL("item.count").getContent());
        // An id missing from the file and item.empty are both expected to fail with the same
        // message.
        for (String id : new String[] { "item.nothing", "item.empty" }) {
            try {
                resource.getSQL(id);
                fail(id);
            } catch (RuntimeException e) {
                assertEquals("SQL must be not null.", e.getMessage());
            }
        }
    }
}
