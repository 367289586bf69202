package siteview.forms.common;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Locale;

import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.SiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

public class SiteViewSystemConfigTest {

	private static final String URL = "jdbc:h2:mem:sysconfig;MODE=MySQL;DB_CLOSE_DELAY=-1";

	@BeforeClass
	public static void createSchema() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
			RunScript.execute(c, new FileReader(
					new File("000_platform/bundles/com.obmero.embedded.database.script/script/itoss.sql"), StandardCharsets.UTF_8));
		}
		ConnectionBroker.set_SiteviewApi(new SiteviewApi(URL, "sa", "", "admin", Locale.ENGLISH));
	}

	@Test
	public void aSettingIsKeptAndReplacedAndAnUnsetOneIsNull() throws Exception {
		assertNull(SiteViewSystemConfig.getConfig("o_code"));

		SiteViewSystemConfig.setConfig("o_code", "A1");
		SiteViewSystemConfig.setConfig("o_code", "B2");
		SiteViewSystemConfig.setConfig("o_name", "North");

		assertEquals("B2", SiteViewSystemConfig.getConfig("o_code"));
		assertEquals("North", SiteViewSystemConfig.getConfig("o_name"));
	}
}
