package Siteview.Api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import Siteview.ConcurrencyResolutionException;
import Siteview.ConversionUtils;
import Siteview.SiteviewException;
import Siteview.UpdateResult;
import Siteview.Windows.Forms.SiteviewDisplayTarget;

/**
 * One record of a business object (one row of its table). Field names ignore case. The record is
 * keyed by RecId; LastModDateTime as it was read is the version a save must still find in the
 * database, else the save is refused as a concurrency conflict (unless the record has changed
 * since only in the program's own results, {@link #SaveResults}).
 */
public class BusinessObject {

	public static final String REC_ID = "RecId";
	public static final String CREATED_DATE_TIME = "CreatedDateTime";
	public static final String CREATED_BY = "CreatedBy";
	public static final String LAST_MOD_DATE_TIME = "LastModDateTime";
	public static final String LAST_MOD_BY = "LastModBy";

	/** Per table (lower case), the fields that the program's own result writes change (SaveResults). */
	private static final Map<String, Set<String>> RESULT_FIELDS = new ConcurrentHashMap<String, Set<String>>();

	private final SiteviewApi api;
	private final BusObTable table;
	private final Map<String, Field> fields = new LinkedHashMap<String, Field>();
	private boolean isNew;
	private boolean dirty;
	private boolean saving;
	private Date version;
	private Object data;
	private BusinessObjectDef definition;
	private List<Relationship> relationships;
	private final List<SiteviewDisplayTarget> subscribers = new ArrayList<SiteviewDisplayTarget>();

	BusinessObject(SiteviewApi api, BusObTable table, boolean isNew) {
		this.api = api;
		this.table = table;
		this.isNew = isNew;
		for (ColumnInfo c : table.getColumns()) {
			// Keys are lower case so that fields can be found in any case. Insertion order is the
			// column order, which sets the column order of INSERT and UPDATE.
			fields.put(c.getName().toLowerCase(Locale.ROOT), new Field(this, c, null));
		}
	}

	public BusObTable getTable() {
		return table;
	}

	/** The business object's name, e.g. "Monitor" or "EccMonitor.WaterLeakage". */
	public String get_Name() {
		return table.getBusObName();
	}

	/** The name shown to users: the alias of the definition, else the name. */
	public String get_Alias() {
		try {
			return get_Definition().get_Alias();
		} catch (SiteviewException e) {
			return table.getBusObName();
		}
	}

	public String get_RecId() throws SiteviewException {
		Field f = fields.get(REC_ID.toLowerCase(Locale.ROOT));
		// Returns null when the table has no RecId column or the value is not set.
		return f == null || f.get_NativeValue() == null ? null : f.get_NativeValue().toString();
	}

	/** The record id (same as {@link #get_RecId()}). */
	public String get_Id() throws SiteviewException {
		return get_RecId();
	}

	public boolean get_IsNew() throws SiteviewException {
		return isNew;
	}

	public boolean get_IsDirty() throws SiteviewException {
		return dirty;
	}

	public void SetDirty(boolean value) {
		dirty = value;
	}

	public boolean get_Saving() {
		return saving;
	}

	/** The field of that name (any case). */
	public Field GetField(String name) throws SiteviewException {
		Field f = GetAnnotatedField(name);
		if (f == null) {
			throw new SiteviewException("Field " + name + " not found in business object " + get_Name() + ".");
		}
		return f;
	}

	/** The field of that name (any case), or null if the business object has none. */
	public Field GetAnnotatedField(String name) {
		return name == null ? null : fields.get(name.toLowerCase(Locale.ROOT));
	}

	public Collection<Field> getFields() {
		return fields.values();
	}

	/** A free value kept with this object in memory (not stored). */
	public Object getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/** The LastModDateTime the next save expects in the database (null: no check). */
	public Object get_Version() {
		return version;
	}

	/** Sets the version: a date, its ISO text, or null for "save without check". */
	public void set_Version(Object value) {
		if (value == null) {
			version = null;
		} else if (value instanceof Date) {
			version = (Date) value;
		} else {
			// Any value that is not a Date is parsed as date text.
			version = ConversionUtils.StringToDateTime(value.toString());
		}
	}

	void fieldChanged(Field f) {
		dirty = true;
		// The loop walks a copy, so a subscriber may add or remove subscribers while it is being
		// told.
		for (SiteviewDisplayTarget target : new ArrayList<SiteviewDisplayTarget>(subscribers)) {
			target.BusObFieldChanged(this, f);
		}
	}

	/** The business object's definition (read once per record). */
	public BusinessObjectDef get_Definition() throws SiteviewException {
		if (definition == null) {
			definition = api.get_LiveDefinitionLibrary().GetBusinessObjectDef(get_Name());
		}
		return definition;
	}

	/** Whether the record is in a final state of its definition. */
	public boolean get_IsInFinalState() throws SiteviewException {
		return get_Definition().IsInFinalState(this);
	}

	/** The relationships of the record that its definition names. */
	public List<Relationship> get_Relationships() throws SiteviewException {
		if (relationships == null) {
			relationships = get_Definition().CreateRelationships(api, this);
		}
		return relationships;
	}

	/** The relationship of that name (any case), or null. */
	public Relationship GetRelationship(String name) throws SiteviewException {
		for (Relationship r : get_Relationships()) {
			if (r.get_Name().equalsIgnoreCase(name)) {
				return r;
			}
		}
		return null;
	}

	/** The relationship with that id, or null. */
	public Relationship GetRelationshipById(String id) throws SiteviewException {
		for (Relationship r : get_Relationships()) {
			if (r.get_Id().equals(id)) {
				return r;
			}
		}
		return null;
	}

	/** A form that shows this record and is told of each field change. */
	public void AddSubscriber(SiteviewDisplayTarget target) {
		// A target is added only once, so it is told of a change only once.
		if (!subscribers.contains(target)) {
			subscribers.add(target);
		}
	}

	public void RemoveAllSubscribers() {
		subscribers.clear();
	}

	/** Fills the fields from the current row; the object is then saved and unchanged. */
	void load(ResultSet rs) throws SQLException {
		java.sql.ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			// Columns match fields by label in any case. Columns without a field are skipped.
			Field f = fields.get(md.getColumnLabel(i).toLowerCase(Locale.ROOT));
			if (f != null) {
				f.setLoaded(JdbcUtils.readValue(rs, i, md.getColumnType(i)));
			}
		}
		isNew = false;
		dirty = false;
		Field v = GetAnnotatedField(LAST_MOD_DATE_TIME);
		// The version is the LastModDateTime just read. When the table has no such column it is
		// null, and saves then run unchecked.
		version = v == null ? null : (Date) v.get_NativeValue();
	}

	void setLoadedValue(String fieldName, Object value) {
		Field f = GetAnnotatedField(fieldName);
		if (f != null) {
			f.setLoaded(value);
		}
	}

	private SiteviewApi apiOf(ISiteviewApi given) {
		return given instanceof SiteviewApi ? (SiteviewApi) given : api;
	}

	/**
	 * Inserts the record if it is new, else writes its changed fields. The write of an existing
	 * record is refused (result not successful, holding a {@link ConcurrencyResolutionException})
	 * when its LastModDateTime in the database is no longer the version it was read with, unless
	 * the record has changed since only in the program's own results (see SaveResults).
	 */
	public UpdateResult SaveObject(ISiteviewApi siteviewApi, boolean validate, boolean runEvents) throws SiteviewException {
		return save(apiOf(siteviewApi), true);
	}

	/**
	 * Saves the changed fields as the program's own results (a monitor's run writing its values and
	 * status): LastModDateTime moves on as with any save, but with no version check, and these
	 * fields are results: a change in them alone does not refuse a user's later save of the record.
	 */
	public UpdateResult SaveResults(ISiteviewApi siteviewApi) throws SiteviewException {
		// The names are recorded before the write, so they stay recorded even if the save then
		// fails.
		Set<String> results = RESULT_FIELDS.computeIfAbsent(table.getTableName().toLowerCase(Locale.ROOT),
				k -> ConcurrentHashMap.newKeySet());
		for (Field f : fields.values()) {
			if (f.get_IsDirty()) {
				results.add(f.get_Name().toLowerCase(Locale.ROOT));
			}
		}
		return save(apiOf(siteviewApi), false);
	}

	private UpdateResult save(SiteviewApi a, boolean checked) throws SiteviewException {
		UpdateResult result = new UpdateResult();
		String login = a.get_AuthenticationService().get_CurrentLoginId();
		saving = true;
		Connection conn = a.openConnection();
		try {
			// The time is cut to whole seconds, e.g. 12:00:05.730 becomes 12:00:05.000. The
			// version later read back then equals the written stamp in the WHERE check, even in a
			// column that drops milliseconds.
			Timestamp now = new Timestamp(System.currentTimeMillis() / 1000 * 1000);
			if (isNew) {
				setAudit(CREATED_DATE_TIME, now, CREATED_BY, login);
				setAudit(LAST_MOD_DATE_TIME, now, LAST_MOD_BY, login);
				insert(conn);
				isNew = false;
			} else {
				// With no change there is no write, LastModDateTime does not move, and the result
				// is successful.
				if (!dirty && !anyFieldDirty()) {
					return result;
				}
				// the new version must differ from the old one even within the same second
				if (version != null && now.getTime() <= version.getTime()) {
					// For example, version 12:00:05.400 and now 12:00:05.000 give 12:00:06.000.
					now = new Timestamp(version.getTime() / 1000 * 1000 + 1000);
				}
				// The old audit values are restored if the write is refused, so the object stays
				// as it was read and can be merged and saved again.
				Object oldStamp = valueOf(LAST_MOD_DATE_TIME);
				Object oldBy = valueOf(LAST_MOD_BY);
				setAudit(LAST_MOD_DATE_TIME, now, LAST_MOD_BY, login);
				Date read = version;
				int n = update(conn, checked);
				// There are at most three retries. Each one happens only while the database copy
				// differs in result and audit fields alone. It takes that copy's LastModDateTime
				// as the version and runs a checked update. A missing record ends the retries.
				for (int i = 0; n == 0 && i < 3; i++) {
					Date current = changedOnlyInResults(conn);
					if (current == null) {
						break;
					}
					version = current;
					// The new stamp must stay later than the one found in the database, again in
					// whole seconds.
					if (now.getTime() <= current.getTime()) {
						now = new Timestamp(current.getTime() / 1000 * 1000 + 1000);
						setAudit(LAST_MOD_DATE_TIME, now, LAST_MOD_BY, login);
					}
					n = update(conn, true);
				}
				if (n == 0) {
					version = read;
					setLoadedValue(LAST_MOD_DATE_TIME, oldStamp);
					setLoadedValue(LAST_MOD_BY, oldBy);
					// Reading the record back tells the two refusals apart: if the record is still
					// there, this is a concurrency conflict; if not, it was deleted.
					result.AddError(readBack(conn) != null
							? new ConcurrencyResolutionException("The record " + get_RecId() + " of " + get_Name()
									+ " was changed by another user since it was read.")
							: new SiteviewException("The record " + get_RecId() + " of " + get_Name() + " no longer exists."));
					return result;
				}
			}
			// Only a checked save reads the record back. Each field's stored value then holds what
			// the database has, which is what changedOnlyInResults compares against.
			BusinessObject stored = checked ? readBack(conn) : null;
			for (Field f : fields.values()) {
				f.clearDirty();
				if (stored != null) {
					f.setStored(stored.valueOf(f.get_Name()));
				}
			}
			dirty = false;
			Field v = GetAnnotatedField(LAST_MOD_DATE_TIME);
			// The next save expects the LastModDateTime just written.
			version = v == null ? null : (Date) v.get_NativeValue();
			treeChanged(a);
			return result;
		} catch (SQLException e) {
			throw new SiteviewException("Cannot save " + get_Name() + " " + get_RecId() + ": " + e.getMessage(), e);
		} finally {
			// The saving flag is cleared on every exit, including early returns and failures.
			saving = false;
			JdbcUtils.close(conn);
		}
	}

	/** The record as it is in the database now, or null when it no longer exists. */
	private BusinessObject readBack(Connection conn) throws SQLException, SiteviewException {
		PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + table.getTableName() + " WHERE " + REC_ID + "=?");
		try {
			ps.setString(1, get_RecId());
			ResultSet rs = ps.executeQuery();
			try {
				if (!rs.next()) {
					return null;
				}
				// The copy is loaded, not new, so its version is the database's LastModDateTime.
				BusinessObject db = new BusinessObject(api, table, false);
				db.load(rs);
				return db;
			} finally {
				JdbcUtils.close(rs);
			}
		} finally {
			JdbcUtils.close(ps);
		}
	}

	/**
	 * The record's LastModDateTime in the database when it differs from what this object last read
	 * or saved only in result fields (SaveResults) and the audit fields; else null.
	 */
	private Date changedOnlyInResults(Connection conn) throws SQLException, SiteviewException {
		Set<String> results = RESULT_FIELDS.get(table.getTableName().toLowerCase(Locale.ROOT));
		// If no result fields were ever saved for this table, no retry happens.
		BusinessObject db = results == null ? null : readBack(conn);
		if (db == null) {
			return null;
		}
		for (Field f : fields.values()) {
			String name = f.get_Name();
			// Any other field that differs from what this object last stored counts as someone
			// else's change, and the save is refused.
			if (!results.contains(name.toLowerCase(Locale.ROOT)) && !name.equalsIgnoreCase(LAST_MOD_DATE_TIME)
					&& !name.equalsIgnoreCase(LAST_MOD_BY) && !Objects.deepEquals(f.getStored(), db.valueOf(name))) {
				return null;
			}
		}
		return db.version;
	}

	private boolean anyFieldDirty() {
		for (Field f : fields.values()) {
			if (f.get_IsDirty()) {
				return true;
			}
		}
		return false;
	}

	private Object valueOf(String name) {
		Field f = GetAnnotatedField(name);
		return f == null ? null : f.get_NativeValue();
	}

	private void setAudit(String timeField, Timestamp time, String byField, String by) throws SiteviewException {
		Field t = GetAnnotatedField(timeField);
		if (t != null) {
			t.SetValue(new Siteview.SiteviewValue(time));
		}
		Field b = GetAnnotatedField(byField);
		if (b != null) {
			b.SetValue(new Siteview.SiteviewValue(by));
		}
	}

	private void insert(Connection conn) throws SQLException {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (Field f : fields.values()) {
			// Null fields are left out of the INSERT, so the database's column defaults apply to
			// them.
			if (f.get_NativeValue() == null) {
				continue;
			}
			if (values.size() > 0) {
				cols.append(',');
				marks.append(',');
			}
			cols.append(f.get_Name());
			marks.append('?');
			values.add(f.get_NativeValue());
		}
		String sql = "INSERT INTO " + table.getTableName() + " (" + cols + ") VALUES (" + marks + ")";
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			JdbcUtils.bind(ps, values);
			ps.executeUpdate();
		} finally {
			JdbcUtils.close(ps);
		}
	}

	private int update(Connection conn, boolean checked) throws SQLException, SiteviewException {
		StringBuilder sets = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (Field f : fields.values()) {
			// RecId is never written. It is the key in the WHERE clause.
			if (!f.get_IsDirty() || f.get_Name().equalsIgnoreCase(REC_ID)) {
				continue;
			}
			if (values.size() > 0) {
				sets.append(',');
			}
			sets.append(f.get_Name()).append("=?");
			values.add(f.get_NativeValue());
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(table.getTableName()).append(" SET ").append(sets)
				.append(" WHERE ").append(REC_ID).append("=?");
		values.add(get_RecId());
		// The LastModDateTime condition is added only for a checked save that has a version and a
		// table with that column. Otherwise the update matches by RecId alone. Zero rows then
		// means a stale version or a deleted record.
		if (checked && version != null && GetAnnotatedField(LAST_MOD_DATE_TIME) != null) {
			sql.append(" AND ").append(LAST_MOD_DATE_TIME).append("=?");
			values.add(new Timestamp(version.getTime()));
		}
		PreparedStatement ps = conn.prepareStatement(sql.toString());
		try {
			JdbcUtils.bind(ps, values);
			return ps.executeUpdate();
		} finally {
			JdbcUtils.close(ps);
		}
	}

	/** A group or equipment saved or deleted: the monitoring tree (EccTreeData) is read again. */
	private void treeChanged(SiteviewApi a) throws SiteviewException {
		String t = table.getTableName();
		// The check goes by table name, so members stored in these tables also reload the tree.
		if (t.equalsIgnoreCase("EccGroup") || t.equalsIgnoreCase("Equipment"))
			com.obmero.utils.tree.EccTreeData.load(a);
	}

	/** Deletes the record; the result is not successful if it no longer exists. */
	public UpdateResult DeleteObject(ISiteviewApi siteviewApi) throws SiteviewException {
		UpdateResult result = new UpdateResult();
		Connection conn = apiOf(siteviewApi).openConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("DELETE FROM " + table.getTableName() + " WHERE " + REC_ID + "=?");
			try {
				ps.setString(1, get_RecId());
				// A missing record is reported in the result, not thrown, and the tree is left
				// alone.
				if (ps.executeUpdate() == 0) {
					result.AddError(new SiteviewException("The record " + get_RecId() + " of " + get_Name() + " does not exist."));
				} else {
					treeChanged(apiOf(siteviewApi));
				}
			} finally {
				JdbcUtils.close(ps);
			}
			return result;
		} catch (SQLException e) {
			throw new SiteviewException("Cannot delete " + get_Name() + " " + get_RecId() + ": " + e.getMessage(), e);
		} finally {
			JdbcUtils.close(conn);
		}
	}

	@Override
	public String toString() {
		return get_Name() + fields.values();
	}
}
