/*
 * Starts the real server in this JVM with the test settings, builds SOAP clients from the
 * published WSDL, and drives the table, user-settings, parameter-provider and task-worker services
 * through them end to end. All tests share one server, one database and the static clients. Rows
 * are left behind, so most tests write under keys of their own, such as contract 10, 20 or 21.
 */
package ru.seltevo.bgbilling.server;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.xml.ws.model.RuntimeModeler;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceException;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.sql.Connection;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.dbutils.QueryRunner;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.CustomerParameterProviderService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.parameter.provider.CustomerParameterProviderDaData;
import ru.seltevo.bgbilling.kernel.customer.common.provider.CustomerParameterProviderData;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.BGFutureTaskEvent;
import ru.seltevo.bgbilling.kernel.event.worker.BGFutureTaskWorker;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableDataSource;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRow;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUserTable;
import ru.seltevo.bgbilling.kernel.table.common.service.TableService;
import ru.seltevo.bgbilling.kernel.table.server.table.TableContractParameter;
import ru.seltevo.bgbilling.server.util.Setup;

/** The jobs of the published services, on the database of "run.sh test". */
class ServerTest {
    private static TableService tables;
    /**
     * A second client for bob lets the settings test compare two users.
     */
    private static TableService bob;
    private static CustomerParameterProviderService providers;

    @BeforeAll
    static void start() throws Exception {
        // This must come before anything calls Setup.getSetup, since the singleton reads the
        // property only when it is first created.
        System.setProperty("setup", "src/test/setup.properties");
        // REPLACE lets the suite rerun on the same database. Each login equals its password, and
        // module 3 is installed under the name that the sample table uses as its component.
        sql("REPLACE INTO user VALUES (1, 'alice', 'alice'), (2, 'bob', 'bob')",
                "REPLACE INTO module VALUES (3, 'Модуль', 'testmodule')");
        // main returns once the server has started, and the server's threads go on serving the
        // tests.
        Server.main(new String[0]);
        // for the WSDL, behind the sign-in too
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("alice", "alice".toCharArray());
            }
        });
        tables = client(TableService.class, "alice");
        bob = client(TableService.class, "bob");
        providers = client(CustomerParameterProviderService.class, "alice");
    }

    private static void sql(String... statements) throws Exception {
        try (Connection con = Setup.getSetup().getDBConnectionFromPool()) {
            for (String statement : statements) {
                // Statements run in the given order on one connection, which is closed afterwards.
                new QueryRunner().update(con, statement);
            }
        }
    }

    private static <T> T client(Class<T> type, String login) throws Exception {
        // Maps the interface to its implementation by package and suffix, for example
        // ...table.common.service.TableService to ...table.server.service.TableServiceImpl. The
        // implementation's annotations then give the service name that the WSDL declares.
        Class<?> implClass = Class.forName(type.getName().replace(".common.", ".server.") + "Impl");
        // Port 18090 must match the port in the test settings. Each SOAP call then sends the login
        // as both user name and password, matching the seeded rows.
        T client = Service.create(new URL("http://127.0.0.1:18090/kernel/" + type.getSimpleName() + "?wsdl"),
                RuntimeModeler.getServiceName(implClass)).getPort(type);
        ((BindingProvider) client).getRequestContext().putAll(Map.of(BindingProvider.USERNAME_PROPERTY, login, BindingProvider.PASSWORD_PROPERTY, login));
        return client;
    }

    private static List<List<String>> contractParameters(int contractId) throws Exception {
        // Reads the contract's parameters through the service, as a client would, with default
        // params, and returns each row's values.
        return tables.tableDataSourceGet("kernel", contractId, "ContractParameter", new BGUTableParams()).getRows().stream().map(BGUTableRow::getValues).toList();
    }

    private static CustomerParameterProviderData provider(String title) throws BGException {
        // Takes the first provider with exactly this title; if none has it, NoSuchElementException
        // fails the test.
        return providers.customerParameterProviderList().stream().filter(provider -> provider.getTitle().equals(title)).findFirst().orElseThrow();
    }

    @Test
    void servesSignedInUsersOnly() throws Exception {
        // the clients were made from the WSDL
        HttpURLConnection wrongPassword = (HttpURLConnection) new URL("http://127.0.0.1:18090/kernel/TableService?wsdl").openConnection();
        // An empty authenticator replaces the default one, which would otherwise answer the 401
        // with alice's correct password.
        wrongPassword.setAuthenticator(new Authenticator() {});
        wrongPassword.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:wrong".getBytes()));
        assertEquals(401, wrongPassword.getResponseCode());
    }

    @Test
    void kernelTableShowsContractParametersByPage() throws Exception {
        // Contract 10 gets pids 1 and 3 as text and pid 2 as a date, so the sorted rows are 1, 2,
        // 3 and page 2 of size 2 holds pid 3 alone.
        sql("REPLACE INTO contract_parameter_text VALUES (10, 1, 'a'), (10, 3, 'c')",
                "REPLACE INTO contract_parameter_date VALUES (10, 2, '2002-03-15')");
        BGUTableDataSource page = tables.tableDataSourceGet("kernel", 10, "ContractParameter", new BGUTableParams().setPageIndex(2).setPageSize(2));
        assertEquals(List.of("3", "c"), page.getRows().get(0).getValues());
        // Page 2 has one row, echoes the page index and counts all 3 records.
        assertEquals(List.of(1, 2, 3), List.of(page.getRows().size(), page.getPage().getPageIndex(), page.getPage().getRecordCount()));
        // An unknown table id must reach the client as the declared BGException.
        assertThrows(BGException.class, () -> tables.tableDataSourceGet("kernel", 10, "Unknown", new BGUTableParams()));
    }

    @Test
    void moduleTableIsListedAndReusedWithFreshAttributes() throws Exception {
        assertEquals("ContractParameter", tables.tableList("kernel").get(0).getId());
        // Asking by module id 3 lists that module's sample table.
        assertEquals("Sample", tables.tableList("3").get(0).getId());
        // Components come sorted, kernel first, and testmodule's title comes from the seeded
        // module row.
        assertEquals(List.of("kernel Ядро", "testmodule Модуль"),
                tables.tableComponentList().stream().map(component -> component.getId() + " " + component.getTitle()).toList());
        // Both requests reach the one shared TableSample instance. The second must show only the
        // link7 attribute, so nothing from link 6 carries over, and its row holds link 7 and
        // alice's user id 1.
        tables.tableDataSourceGet("testmodule", 6, "Sample", new BGUTableParams());
        BGUTableDataSource source = tables.tableDataSourceGet("testmodule", 7, "Sample", new BGUTableParams());
        assertEquals(List.of("7", "1"), source.getRows().get(0).getValues());
        assertEquals(Map.of("link7", ""), source.getAttributes());
        // A component with no tables gives null rows rather than an error.
        assertNull(tables.tableDataSourceGet("othermodule", 7, "Sample", new BGUTableParams()).getRows());
    }

    @Test
    void usersSettingsAndDefaultsStayApart() throws Exception {
        // false saves alice's own row, while bob's true saves the shared defaults, which live in a
        // different row.
        tables.userTableSet(false, new BGUserTable().setComponent("kernel").setTableId("T").setData("alice's"));
        bob.userTableSet(true, new BGUserTable().setComponent("kernel").setTableId("T").setData("defaults"));
        assertEquals("alice's", tables.userTableGet(false, "kernel", "T").getData());
        assertEquals("defaults", tables.userTableGet(true, "kernel", "T").getData());
        // Bob has no row of his own, and the plain lookup returns null instead of falling back to
        // the defaults.
        assertNull(bob.userTableGet(false, "kernel", "T"));
        // The first reset removes alice's row and the second finds nothing, while the defaults
        // survive.
        assertTrue(tables.userTableReset(false, "kernel", "T"));
        assertFalse(tables.userTableReset(false, "kernel", "T"));
        assertNotNull(bob.userTableGet(true, "kernel", "T"));
    }

    @Test
    void searchFindsCompanyByInnOrOgrn() throws Exception {
        // The reply is JSON. Searching by this number with the default provider gives the title,
        // the registration date and the postal index.
        JSONObject byInn = new JSONObject(providers.searchParameters("7701234567", ""));
        assertEquals(List.of("ООО \"РОМАШКА\"", "15.03.2002", "101000"), List.of(byInn.get("title"), byInn.get("regDate"), byInn.get("postIndex")));
        // The named provider resolves the 13- and 12-digit numbers as well, each answer filling in
        // the other identifier field.
        assertEquals("7701234567", new JSONObject(providers.searchParameters("1027700123456", "Прозрачный бизнес")).get("inn"));
        assertEquals("304770000123456", new JSONObject(providers.searchParameters("770123456789", "Прозрачный бизнес")).get("ogrn"));
        // No match comes back as the declared BGException, while a blank query fails at the SOAP
        // level as WebServiceException.
        assertThrows(BGException.class, () -> providers.searchParameters("0000000000", ""));
        assertThrows(WebServiceException.class, () -> providers.searchParameters(" ", ""));
    }

    @Test
    void disabledProviderIsLeftOutAndRefused() throws Exception {
        assertEquals(3, providers.getParametersSearchImplementation().size());
        // The change persists in the shared database, so Custom stays disabled for any test that
        // runs later.
        providers.customerParameterProviderUpdate(provider("Custom").setEnabled(false));
        assertFalse(providers.getParametersSearchImplementation().contains("Custom"));
        assertThrows(BGException.class, () -> providers.searchParameters("7701234567", "Custom"));
    }

    @Test
    void savedIdsOrLegacySettingsTakeDataToContract() throws Exception {
        CustomerParameterProviderData dadata = provider("DaData");
        assertEquals("system", dadata.getType());
        // Parameters 0 and 2 get ids 101 and 102, which the contract rows below must use.
        dadata.getParameters().get(0).setValue("101");
        dadata.getParameters().get(2).setValue("102");
        // The rename is part of the same update, and reading back by the new title shows that both
        // were stored.
        providers.customerParameterProviderUpdate(dadata.setTitle("Мой DaData"));
        assertEquals("101", provider("Мой DaData").getParameters().get(0).getValue());
        // setId changes dadata in place, so each call sends the saved settings under an id that
        // does not exist or is blank.
        assertThrows(BGException.class, () -> providers.customerParameterProviderUpdate(dadata.setId("unknown")));
        assertThrows(BGException.class, () -> providers.customerParameterProviderUpdate(dadata.setId(" ")));

        // inn has no saved id: pb.inn gives 7
        providers.updateContractParameters(20, providers.searchParameters("7701234567", ""));
        // Rows come sorted by parameter id, and 101 and 102 hold the title and the date under the
        // saved ids.
        assertEquals(List.of(List.of("7", "7701234567"), List.of("8", "770101001"), List.of("101", "ООО \"РОМАШКА\""), List.of("102", "15.03.2002")), contractParameters(20));
    }

    @Test
    void fieldsWithoutIdOrValueAndBadDatesAreNotWritten() throws Exception {
        // bgMapping gives each field its parameter id. A blank title, a 0 id for ogrn and an
        // impossible 31 February are all skipped, leaving only the address under parameter 3.
        providers.updateContractParameters(21, "{'title': ' ', 'ogrn': '1', 'regDate': '31.02.2020', 'address': 'a',"
                + " 'bgMapping': {'title': 1, 'ogrn': 0, 'regDate': 2, 'address': 3}}");
        assertEquals(List.of(List.of("3", "a")), contractParameters(21));
    }

    @Test
    void workerPublishesDueTasksUntilStopped() throws Exception {
        // Task 1 is overdue and task 2 is due now, both with status 0. Task 3 is a day ahead and
        // task 4 has status 1, so only 1 and 2 qualify.
        sql("REPLACE INTO future_task VALUES (1, NOW() - INTERVAL 1 HOUR, 0, 'a'), (2, NOW(), 0, 'b'),"
                + " (3, NOW() + INTERVAL 1 DAY, 0, 'c'), (4, NOW() - INTERVAL 1 HOUR, 1, 'd')");
        // A set counts a task once even if it is published repeatedly, including by the worker
        // that Server.main started. The concurrent kind tolerates additions from several threads.
        Set<Integer> published = ConcurrentHashMap.newKeySet();
        EventProcessor.getInstance().addListener(BGFutureTaskEvent.class, event -> published.add(event.getFutureTask().getId()));
        BGFutureTaskWorker worker = new BGFutureTaskWorker();
        worker.start();
        // Two seconds give the worker time to poll. setRun(false) then asks it to stop, and join
        // waits up to ten seconds.
        Thread.sleep(2000);
        worker.setRun(false);
        worker.join(10000);
        assertFalse(worker.isAlive());
        assertEquals(Set.of(1, 2), published);
    }

    /** Module 3's table, listed in META-INF/services. */
    public static class TableSample extends TableContractParameter {
        /**
         * Extends the contract parameter table only to reuse its title and columns. The single row
         * holds the link id and the inherited userId, and the attribute name records which link
         * was asked for.
         */
        @Override
        public List<BGUTableRow> getRows(BGUTableParams params, int linkId) {
            getAttributes().put("link" + linkId, "");
            return List.of(new BGUTableRow().setValues(List.of("" + linkId, "" + userId)));
        }

        @Override
        public String getComponent() {
            return "testmodule";
        }
    }

    /** A custom provider in dynamic.dir, target/test-classes. */
    public static class CustomProvider extends CustomerParameterProviderDaData {
        /**
         * Differs from its parent only by title, so the tests can find, disable and refuse it as
         * Custom.
         */
        @Override
        public String getGuiTitle() {
            return "Custom";
        }
    }
}
