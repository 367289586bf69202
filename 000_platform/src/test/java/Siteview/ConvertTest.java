package Siteview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class ConvertTest {

	@Test
	public void readsPlainAndIsoTimesAndRefusesOtherText() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(f.parse("2020-01-02 03:04:05"), Convert.ToDateTime("2020-01-02 03:04:05"));
		assertEquals(f.parse("2020-01-02 03:04:05"), Convert.ToDateTime("2020-01-02T03:04:05"));
		try {
			Convert.ToDateTime("2020-01-02 03:04:05 x");
			fail("read a date from text that is none");
		} catch (SiteviewException expected) {
		}
	}
}
