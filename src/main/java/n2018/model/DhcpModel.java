/*
 * Holds the DHCP settings as unparsed strings: access point address, subnet mask, enable flag,
 * address range, lease time and commit value.
 */
package n2018.model;

import com.service.BaseModel;

public final class DhcpModel extends BaseModel{
	public String ipAp;
	public String submask;
	public String enable;
	public String start;
	public String end;
	public String time;
	public String commit;
	
	@Override
	public String toString() {
		return "DhcpModel [ipAp=" + ipAp + ", submask=" + submask
				+ ", enable=" + enable + ", start=" + start + ", end=" + end
				+ ", time=" + time + ", commit=" + commit + "]";
	}
}
