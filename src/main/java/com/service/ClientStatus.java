/*
 * Serializable holder for client data: MAC strings, lists of all, blacklisted and guest users, own
 * MAC, mode and user count.
 */
package com.service;

import java.io.Serializable;
import java.util.List;

public final class ClientStatus extends BaseModel implements Serializable {
	private static final long serialVersionUID = 10001L;

	public List<String> listMacs;
	public List<UserListItem> listUsers;

	public List<UserListItem> blackUsers;
	public List<UserListItem> guestUsers;

	public String macSelf;
	public int mode;
	public int userCount;
}
