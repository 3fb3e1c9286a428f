/*
 * Plain holder with no checks; a fresh instance has groups 0 and null strings. Lookups compare
 * majorGroup and minorGroup, or the WWN string. So two plugins with the same pair shadow each
 * other, and the first loaded wins.
 */
package Framework.PluginManagers;

public class PluginInfo {

	private String description;
	private int majorGroup;
	private int minorGroup;
	private String version;
	private String wwn;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMajorGroup() {
		return majorGroup;
	}

	public void setMajorGroup(int majorGroup) {
		this.majorGroup = majorGroup;
	}

	public int getMinorGroup() {
		return minorGroup;
	}

	public void setMinorGroup(int minorGroup) {
		this.minorGroup = minorGroup;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getWWN() {
		return wwn;
	}

	public void setWWN(String wwn) {
		this.wwn = wwn;
	}
}
