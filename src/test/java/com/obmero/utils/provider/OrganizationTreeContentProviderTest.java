/*
 * Seeds an in-memory H2 database in MySQL mode from the shipped schema script with two top-level
 * organizations and one child. Each organization is tied to a safegroup, and users are tied to
 * safegroups. The first test walks the tree built by the content provider, from organization to
 * department to user, and shows that turning off the all-organizations flag lifts the user's own
 * department to the top. The second test queries the service directly with a column-value filter.
 */
package com.obmero.utils.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obmero.utils.entities.OrganizationTreeModel;
import com.obmero.utils.organization.Organization4MySQLService;

import Siteview.DataRow;
import Siteview.Api.SiteviewApi;

public class OrganizationTreeContentProviderTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the setup connection
	 * closes. This lets the SiteviewApi built in each test on the same URL see the seeded rows.
	 */
	private static final String URL = "jdbc:h2:mem:organizations;MODE=MySQL;DB_CLOSE_DELAY=-1";

	@BeforeClass
	public static void organizations() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
			RunScript.execute(c, new FileReader(new File("bundles/com.obmero.embedded.database.script/script/itoss.sql"),
					StandardCharsets.UTF_8));
			try (Statement s = c.createStatement()) {
				// the shipped unit aside
				s.execute("DELETE FROM Organization");
				// parentId holds the parent's o_code, not its RecId: Service desk's '01' is HQ's
				// code. o_desc is '1' for both HQ and Service desk and '2' for Customer.
				s.execute("INSERT INTO Organization (RecId, o_name, o_code, parentId, o_desc) VALUES"
						+ " ('O1', 'HQ', '01', '', '1'), ('O2', 'Service desk', '0101', '01', '1'), ('O3', 'Customer', '02', '', '2')");
				s.execute("INSERT INTO OrganizeAndSafeGroupRel (RecId, organize_id, safegroup_id) VALUES"
						+ " ('R1', 'O1', 'G1'), ('R2', 'O2', 'G2'), ('R3', 'O3', 'G3')");
				// zhang's group G2 maps only to O2 (Service desk), so zhang's own organizations
				// are Service desk alone. li's G3 maps to Customer.
				s.execute("INSERT INTO UserAndOrganizeRel (RecId, loginId, safegroup_id) VALUES ('U1', 'zhang', 'G2'), ('U2', 'li', 'G3')");
				s.execute("INSERT INTO Profile (RecId, LoginID, DisplayName) VALUES ('P1', 'zhang', 'Zhang San')");
			}
		}
	}

	/**
	 * Maps tree elements to their labels, so organizations and users can be compared by displayed
	 * text.
	 */
	private static List<String> names(Object[] elements) {
		List<String> names = new ArrayList<String>();
		for (Object e : elements) {
			names.add(new OrganizationTreeLabelProvider().getText(e));
		}
		return names;
	}

	@Test
	public void ownOrganizationsWithTheirUsers() {
		OrganizationTreeModel model = new OrganizationTreeModel(new SiteviewApi(URL, "sa", "", "zhang", Locale.CHINA));
		// The provider is given column o_desc and value "1", and the expected tree below has no
		// Customer, whose o_desc is '2'.
		OrganizationTreeContentProvider provider = new OrganizationTreeContentProvider(false, true, "o_desc", "1");
		provider.setAllOrg(true);
		provider.inputChanged(null, null, model);
		Object[] roots = provider.getElements(model);
		assertEquals(Collections.singletonList("HQ"), names(roots));
		Object[] departments = provider.getChildren(roots[0]);
		assertEquals(Collections.singletonList("Service desk"), names(departments));
		// The user node shows the Profile's DisplayName, "Zhang San", rather than the login id
		// "zhang".
		assertEquals(Collections.singletonList("Zhang San"), names(provider.getChildren(departments[0])));
		// The parent of a user node must equal the department it was listed under.
		assertEquals(departments[0], provider.getParent(provider.getChildren(departments[0])[0]));

		// only the user's own organizations: the department comes up to the top
		provider.setAllOrg(false);
		assertArrayEquals(departments, provider.getElements(model));
	}

	@Test
	public void organizationsByColumnValues() throws Exception {
		// No safegroup id is passed. The map asks for o_desc in {2, 3} with "OR", which among the
		// seeded rows matches only Customer; the row also carries the joined safegroup_id.
		List<DataRow> rows = new Organization4MySQLService(new SiteviewApi(URL, "sa", "", "zhang", Locale.CHINA))
				.getOrganizationsBySafegroupIdFromMapList(null, Collections.singletonMap("o_desc", Arrays.asList("2", "3")), "OR").get_Rows();
		assertEquals(1, rows.size());
		assertEquals("Customer", rows.get(0).get("o_name"));
		assertEquals("G3", rows.get(0).get("safegroup_id"));
	}
}
