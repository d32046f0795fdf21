package com.p2p.microtransmit.shadows;

import android.os.Handler;
import android.os.Looper;

import com.p2p.microtransmit.jni.WcTransCallBack;
import com.p2p.microtransmit.jni.WcTransJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native transfer library "wctrans" (com.p2p.microtransmit.jni.WcTransJni): the
 * Wi-Fi network and the other phones on it, as a Robolectric shadow. It answers the app's own calls
 * from what the app passed (udid from the IP, the groups it created or joined, the items it selected
 * and sends), and its public static methods play the other phones: a peer appears, changes status,
 * leaves; sends items; invites, answers an invite, applies, answers an apply; creates a group that a
 * search finds; shakes. Every event reaches the WcTransCallBack given to j_wc_init asynchronously,
 * posted to the main looper, and only while the engine is started (j_wc_start or j_wc_start_hotpoint).
 * A transfer's progress steps are STEP_MILLIS of main-looper time apart, its end one step after the last.
 * The j_wc_* methods the app never calls are not shadowed (Robolectric makes them return 0).
 */
@Implements(WcTransJni.class)
public class ShadowWcTransJni {

	/** Size of one progress step of a send or a receive. */
	private static final int CHUNK = 64 * 1024;
	/** Main-looper time one progress step takes, so that the screens handle each step in turn. */
	private static final long STEP_MILLIS = 10;

	/** A phone on the network: a peer, or this phone as the app described it (see me()). */
	public static class Peer {
		public final long udid;
		public final String name;
		public final int head;
		public final String device;
		public volatile int status;
		/** For this phone only: the MAC and IP of j_wc_set_name, j_wc_set_os, j_wc_set_version. */
		public volatile String mac = "", ip = "", version = "";
		public volatile int os;

		Peer(long udid, String name, int head, String device, int status) {
			this.udid = udid;
			this.name = name;
			this.head = head;
			this.device = device;
			this.status = status;
		}
	}

	/**
	 * An item as it travels: type 1 file (name = file name, data = its bytes, subtype = file kind
	 * 1 picture, 2 video, 3 audio, 4 app), type 2 contact (name and data = the contact JSON,
	 * subtype 5), type 4 operation (name = its digits, e.g. "0" invite, "1" agree, "2" refuse,
	 * "3" exit).
	 */
	public static class Item {
		public final int type;
		public final String name;
		public final byte[] data;
		public final int subtype;

		public Item(int type, String name, byte[] data, int subtype) {
			this.type = type;
			this.name = name;
			this.data = data;
			this.subtype = subtype;
		}

		public static Item file(String name, byte[] content, int fileType) {
			return new Item(1, name, content, fileType);
		}

		public static Item contact(String json) {
			return new Item(2, json, json.getBytes(), 5);
		}

		public static Item operation(String digits) {
			return new Item(4, digits, new byte[0], 0);
		}
	}

	private static class Group {
		final long gid;
		final long creator;
		final List<Long> members = new ArrayList<Long>();
		final Set<Long> shielded = new LinkedHashSet<Long>();

		Group(long gid, long creator) {
			this.gid = gid;
			this.creator = creator;
			members.add(creator);
		}
	}

	/** An item the app selected with j_wc_select_item. */
	private static class Selected {
		int index;
		int type;
		String name;
		String data;
		int subtype;
		long size;
	}

	/** An item of a batch a peer sent, waiting for j_wc_select_items_recv. */
	private static class Incoming {
		int index;
		Item item;
	}

	// Kept by reset(): the app's TransCenter and TransferData are created once per sandbox and
	// call j_wc_init and j_wc_set_path only then.
	private static volatile WcTransCallBack callback;
	private static volatile String path;

	/** 0 stopped, 2 started on the LAN (j_wc_start), 1 started in hotspot mode (j_wc_start_hotpoint). */
	private static int mode;
	private static Peer me = new Peer(0, "", 0, "", 0);
	private static final Map<Long, Peer> peers = new LinkedHashMap<Long, Peer>();
	private static final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	/** Peer udid → gid the app invited it to, until the peer answers. */
	private static final Map<Long, Long> invitesSent = new HashMap<Long, Long>();
	/** gid → the app's last answer to an invite to it (1 agree, 2 refuse). */
	private static final Map<Long, Integer> inviteAnswers = new HashMap<Long, Integer>();
	/** The gid the app applied to, until its creator answers; 0 for none. */
	private static long applyGid;
	/** Groups that invited this phone (peerInvites); their members' departures reach it too. */
	private static final Set<Long> invitedTo = new LinkedHashSet<Long>();
	/** Set by failGroupCreate: the app's next j_wc_group_create fails. */
	private static boolean createFails;
	private static final Map<String, List<Selected>> selected = new HashMap<String, List<Selected>>();
	private static final Map<String, List<Incoming>> batches = new HashMap<String, List<Incoming>>();
	private static final Map<Long, List<Item>> delivered = new HashMap<Long, List<Item>>();
	/** The peer that matches the app's next shake; 0 for none. */
	private static long shakingPeer;
	private static long nextGid = 1001;
	private static int nextIndex = 1;
	private static int nextBatch = 1;

	// ---------------------------------------------------------------------------------------
	// The app's calls

	@Implementation
	protected static synchronized int j_wc_init(WcTransCallBack callbacks) {
		callback = callbacks;
		return 0;
	}

	@Implementation
	protected static synchronized int j_wc_set_path(byte[] a_path) {
		path = new String(a_path);
		return 0;
	}

	@Implementation
	protected static synchronized int j_wc_udid_from_ip(byte[] ip, long[] outudid) {
		outudid[0] = udidFromIp(new String(ip));
		return 0;
	}

	@Implementation
	protected static synchronized int j_wc_set_name(long udid, byte[] name, int ihead, byte[] device_name, byte[] device_distinction, byte[] other) {
		Peer old = me;
		me = new Peer(udid, new String(name), ihead, new String(device_name), old.status);
		me.mac = new String(device_distinction);
		me.ip = new String(other);
		me.os = old.os;
		me.version = old.version;
		return 0;
	}

	@Implementation
	protected static synchronized int j_wc_set_os(int os) {
		me.os = os;
		return 0;
	}

	@Implementation
	protected static synchronized int j_wc_set_version(byte[] version) {
		me.version = new String(version);
		return 0;
	}

	@Implementation
	protected static synchronized int j_wc_set_status(int status) {
		me.status = status;
		return 0;
	}

	@Implementation
	protected static synchronized int j_wc_start() {
		mode = 2;
		announcePeers();
		return 0;
	}

	@Implementation
	protected static synchronized int j_wc_start_hotpoint() {
		mode = 1;
		announcePeers();
		return 0;
	}

	@Implementation
	protected static synchronized int j_wc_stop() {
		mode = 0;
		return 0;
	}

	/** Asks the network again who is there: every peer answers with user_in and user_status. */
	@Implementation
	protected static synchronized int j_wc_refresh() {
		announcePeers();
		return 0;
	}

	/** Matches the peer that shook (peerShakes); with none, nothing answers. */
	@Implementation
	protected static synchronized int j_wc_match() {
		final long udid = shakingPeer;
		shakingPeer = 0;
		if (udid != 0 && peers.containsKey(udid)) {
			post(new Event() {
				public void to(WcTransCallBack cb) {
					cb.matched(udid);
				}
			});
		}
		return 0;
	}

	/** op 3 searches: group_search_end for each group of other phones; op 4 stops. */
	@Implementation
	protected static synchronized int j_wc_group_search_op(int op, int[] errnoArray) {
		if (op == 3) {
			for (Group group : new ArrayList<Group>(groups.values())) {
				if (group.creator != me.udid) {
					final long gid = group.gid;
					post(new Event() {
						public void to(WcTransCallBack cb) {
							cb.group_search_end(gid);
						}
					});
				}
				// a dissolved group is reported once more (it then has no members), then forgotten
				if (group.members.isEmpty()) {
					groups.remove(group.gid);
				}
			}
		}
		ok(errnoArray);
		return 0;
	}

	/** TransCenter passes an output array for the new gid as the first argument. */
	@Implementation
	protected static synchronized int j_wc_group_create(long[] udidarray, int[] errnoArray) {
		if (createFails) {
			createFails = false;
			errnoArray[0] = -1;
			return -1;
		}
		Group group = new Group(nextGid++, me.udid);
		groups.put(group.gid, group);
		udidarray[0] = group.gid;
		ok(errnoArray);
		return 0;
	}

	/** TransCenter passes (gid, invitee udid). The invitee answers with peerAnswersInvite. */
	@Implementation
	protected static synchronized int j_wc_group_invite(long gid, long udid, int[] errnoArray) {
		invitesSent.put(udid, gid);
		ok(errnoArray);
		return 0;
	}

	/** The app answers an invite: op 1 joins the group, op 2 refuses. */
	@Implementation
	protected static synchronized int j_wc_group_invite_op(long gid, int op, int[] errnoArray) {
		inviteAnswers.put(gid, op);
		invitedTo.remove(gid);
		Group group = groups.get(gid);
		if (op == 1 && group != null && !group.members.contains(me.udid)) {
			group.members.add(me.udid);
		}
		ok(errnoArray);
		return 0;
	}

	/** TransCenter passes the gid to join first. Its creator answers with creatorAnswersApply. */
	@Implementation
	protected static synchronized int j_wc_group_apply(long gid, long[] gidArray, int[] errnoArray) {
		applyGid = gid;
		gidArray[0] = gid;
		ok(errnoArray);
		return 0;
	}

	/** The app, creator of gid, answers an application: op 1 takes udid in, op 2 refuses. */
	@Implementation
	protected static synchronized int j_wc_group_apply_op(final long gid, final long udid, int op, int[] errnoArray) {
		Group group = groups.get(gid);
		if (op == 1 && group != null) {
			if (!group.members.contains(udid)) {
				group.members.add(udid);
			}
			post(new Event() {
				public void to(WcTransCallBack cb) {
					cb.group_user_op(gid, udid, 5);
				}
			});
		}
		ok(errnoArray);
		return 0;
	}

	/** The app leaves gid (or withdraws its application); a group it created ends. */
	@Implementation
	protected static synchronized int j_wc_group_leave(long gid, int[] errnoArray) {
		if (applyGid == gid) {
			applyGid = 0;
		}
		Group group = groups.get(gid);
		if (group != null) {
			if (group.creator == me.udid) {
				groups.remove(gid);
			} else {
				group.members.remove(me.udid);
			}
		}
		ok(errnoArray);
		return 0;
	}

	/** The second argument is the group kind (1 own/joined, 2 searched), not a count. */
	@Implementation
	protected static synchronized int j_wc_group_creator(long gid, int count, long[] udidarray, int[] errnoArray) {
		Group group = groups.get(gid);
		udidarray[0] = group == null ? 0 : group.creator;
		if (errnoArray.length > 0) {
			errnoArray[0] = group == null ? -1 : 0;
		}
		return group == null ? -1 : 0;
	}

	/** Fills the members' udids from [0] and returns how many it wrote. */
	@Implementation
	protected static synchronized int j_wc_group_members(long gid, int count, long[] udidarray) {
		Group group = groups.get(gid);
		int n = 0;
		if (group != null) {
			for (long udid : group.members) {
				if (n == udidarray.length) {
					break;
				}
				udidarray[n++] = udid;
			}
		}
		return n;
	}

	@Implementation
	protected static synchronized int j_wc_shield_user(long gid, long udid) {
		Group group = groups.get(gid);
		if (group != null) {
			group.shielded.add(udid);
		}
		return 0;
	}

	@Implementation
	protected static synchronized int j_wc_unshield_user(long gid, long udid) {
		Group group = groups.get(gid);
		if (group != null) {
			group.shielded.remove(udid);
		}
		return 0;
	}

	/**
	 * TransCenter passes (gid, peer udid): gid 0 for a single peer, udid 0 for a group. data is the
	 * source path of a file, the JSON of a contact. The item's index goes into item_index[0].
	 */
	@Implementation
	protected static synchronized int j_wc_select_item(long gid, long udid, int type, byte[] name, byte[] data, int subtype, long size, int[] item_index) {
		Selected item = new Selected();
		item.index = nextIndex++;
		item.type = type;
		item.name = new String(name);
		item.data = new String(data);
		item.subtype = subtype;
		item.size = size;
		selected.computeIfAbsent(gid + ":" + udid, key -> new ArrayList<Selected>()).add(item);
		item_index[0] = item.index;
		return 0;
	}

	/**
	 * Sends the items selected for (gid, udid) to the peer, or to every unshielded member of the
	 * group but this phone. A file is read from its path and reported with item_send_process up to
	 * its size, then item_send_end (errno -1 if it could not be read to that size); contacts and
	 * operations get item_send_end only.
	 */
	@Implementation
	protected static synchronized int j_wc_send(final long gid, long udid, long len) {
		List<Selected> items = selected.remove(gid + ":" + udid);
		if (items == null) {
			return 0;
		}
		List<Long> receivers = new ArrayList<Long>();
		if (gid == 0) {
			receivers.add(udid);
		} else if (groups.containsKey(gid)) {
			Group group = groups.get(gid);
			for (long member : group.members) {
				if (member != me.udid && !group.shielded.contains(member)) {
					receivers.add(member);
				}
			}
		}
		long delay = 0;
		for (final long receiver : receivers) {
			for (final Selected item : items) {
				int errno = 0;
				if (item.type == 1) {
					byte[] content = read(item.data, item.size);
					if (content == null) {
						errno = -1;
					} else {
						received(receiver).add(Item.file(item.name, content, item.subtype));
						long offset = 0;
						do {
							offset = Math.min(offset + CHUNK, item.size);
							final long off = offset;
							post(new Event() {
								public void to(WcTransCallBack cb) {
									cb.item_send_process(receiver, item.type, item.index, off, item.size);
								}
							}, delay);
							delay += STEP_MILLIS;
						} while (offset < item.size);
					}
				} else if (item.type == 2) {
					received(receiver).add(Item.contact(item.data));
				} else {
					received(receiver).add(Item.operation(item.name));
				}
				final int err = errno;
				post(new Event() {
					public void to(WcTransCallBack cb) {
						cb.item_send_end(gid, receiver, item.type, item.index, err);
					}
				}, delay);
			}
		}
		return 0;
	}

	/**
	 * TransCenter passes (gid, sender udid, batch). Writes each file of the batch to the path given
	 * to j_wc_set_path plus its name, with item_recv_process up to its size and item_recv_end.
	 */
	@Implementation
	protected static synchronized int j_wc_select_items_recv(long gid, final long udid, int file_batch) {
		List<Incoming> batch = batches.remove(udid + ":" + file_batch);
		if (batch == null) {
			return 0;
		}
		long delay = 0;
		for (final Incoming in : batch) {
			final long size = in.item.data.length;
			int errno = 0;
			File file = new File(path + in.item.name);
			file.getParentFile().mkdirs();
			try {
				Files.write(file.toPath(), in.item.data);
				long offset = 0;
				do {
					offset = Math.min(offset + CHUNK, size);
					final long off = offset;
					post(new Event() {
						public void to(WcTransCallBack cb) {
							cb.item_recv_process(udid, 1, in.index, off, size);
						}
					}, delay);
					delay += STEP_MILLIS;
				} while (offset < size);
			} catch (IOException e) {
				errno = -1;
			}
			final int err = errno;
			post(new Event() {
				public void to(WcTransCallBack cb) {
					cb.item_recv_end(udid, 1, in.index, err);
				}
			}, delay);
		}
		return 0;
	}

	// ---------------------------------------------------------------------------------------
	// The other phones (for tests and tries)

	/** A peer comes onto the network (status 1): user_in, then user_status. */
	public static synchronized void peerIn(long udid, String name, int head, String device) {
		Peer peer = new Peer(udid, name, head, device, 1);
		peers.put(udid, peer);
		announce(peer);
	}

	/** A peer changes status (1 available, 10 in a transfer screen): user_status. */
	public static synchronized void peerStatus(final long udid, final int status) {
		Peer peer = peers.get(udid);
		if (peer == null) {
			return;
		}
		peer.status = status;
		post(new Event() {
			public void to(WcTransCallBack cb) {
				cb.user_status(udid, status);
			}
		});
	}

	/** A peer leaves the network: it leaves its groups (see peerLeavesGroup), then user_leave. */
	public static synchronized void peerLeave(final long udid) {
		for (Group group : new ArrayList<Group>(groups.values())) {
			if (group.members.contains(udid)) {
				peerLeavesGroup(udid, group.gid);
			}
		}
		peers.remove(udid);
		post(new Event() {
			public void to(WcTransCallBack cb) {
				cb.user_leave(udid);
			}
		});
	}

	/**
	 * A peer sends items to this phone (gid 0 one-to-one, else within that group): item_hdr_in per
	 * item; then, if the batch holds files or contacts, item_hdr_end. The app's
	 * j_wc_select_items_recv then receives the files.
	 */
	public static synchronized void peerSend(final long udid, final long gid, Item... items) {
		final int batch = nextBatch++;
		List<Incoming> files = new ArrayList<Incoming>();
		int count = 0;
		for (final Item item : items) {
			final int index = nextIndex++;
			post(new Event() {
				public void to(WcTransCallBack cb) {
					cb.item_hdr_in(gid, udid, item.type, item.name.getBytes(), item.data.length, item.subtype, index);
				}
			});
			if (item.type == 1) {
				Incoming in = new Incoming();
				in.index = index;
				in.item = item;
				files.add(in);
			}
			if (item.type != 4) {
				count++;
			}
		}
		if (count > 0) {
			batches.put(udid + ":" + batch, files);
			final int n = count;
			final String name = items[0].name;
			post(new Event() {
				public void to(WcTransCallBack cb) {
					cb.item_hdr_end(gid, udid, batch, name.getBytes(), n);
				}
			});
		}
	}

	/** A peer creates a group with these members (all peers); searches find it. Returns its gid. */
	public static synchronized long peerCreatesGroup(long creator, long... members) {
		Group group = new Group(nextGid++, creator);
		for (long member : members) {
			group.members.add(member);
		}
		groups.put(group.gid, group);
		return group.gid;
	}

	/** The creator of gid invites this phone: group_invite_in. */
	public static synchronized void peerInvites(final long gid) {
		invitedTo.add(gid);
		post(new Event() {
			public void to(WcTransCallBack cb) {
				cb.group_invite_in(gid);
			}
		});
	}

	/**
	 * A peer the app invited answers: group_invite_end (code 1 agreed, 2 refused); on agreeing it
	 * joins the group: group_user_op code 5.
	 */
	public static synchronized void peerAnswersInvite(final long udid, boolean agree) {
		Long gidObject = invitesSent.remove(udid);
		if (gidObject == null) {
			return;
		}
		final long gid = gidObject;
		final int code = agree ? 1 : 2;
		post(new Event() {
			public void to(WcTransCallBack cb) {
				cb.group_invite_end(gid, udid, code);
			}
		});
		Group group = groups.get(gid);
		if (agree && group != null) {
			group.members.add(udid);
			post(new Event() {
				public void to(WcTransCallBack cb) {
					cb.group_user_op(gid, udid, 5);
				}
			});
		}
	}

	/** A peer applies to join the app's group gid: group_apply_in. */
	public static synchronized void peerApplies(final long udid, final long gid) {
		post(new Event() {
			public void to(WcTransCallBack cb) {
				cb.group_apply_in(gid, udid);
			}
		});
	}

	/** The creator of the group the app applied to answers: group_apply_end (1 accepted, 2 refused). */
	public static synchronized void creatorAnswersApply(boolean accept) {
		final long gid = applyGid;
		if (gid == 0) {
			return;
		}
		applyGid = 0;
		Group group = groups.get(gid);
		if (accept && group != null && !group.members.contains(me.udid)) {
			group.members.add(me.udid);
		}
		final int code = accept ? 1 : 2;
		post(new Event() {
			public void to(WcTransCallBack cb) {
				cb.group_apply_end(gid, code);
			}
		});
	}

	/**
	 * A peer leaves group gid: group_user_op code 6 if this phone is in it or was invited to it.
	 * When the creator leaves, the group ends.
	 */
	public static synchronized void peerLeavesGroup(final long udid, final long gid) {
		Group group = groups.get(gid);
		if (group == null) {
			return;
		}
		if (group.members.contains(me.udid) || invitedTo.contains(gid)) {
			post(new Event() {
				public void to(WcTransCallBack cb) {
					cb.group_user_op(gid, udid, 6);
				}
			});
		}
		if (group.creator == udid) {
			group.members.clear();
		} else {
			group.members.remove(udid);
		}
	}

	/** The app's next j_wc_group_create fails (errno -1, no group). */
	public static synchronized void failGroupCreate() {
		createFails = true;
	}

	/** A peer shakes: the app's next j_wc_match answers matched(udid). */
	public static synchronized void peerShakes(long udid) {
		shakingPeer = udid;
	}

	/** The udid the engine gives an IPv4 address (the app's j_wc_udid_from_ip). */
	public static long udidFromIp(String ip) {
		long udid = 0;
		for (String part : ip.trim().split("\\.")) {
			udid = (udid << 8) | (Integer.parseInt(part) & 0xff);
		}
		return udid;
	}

	/** This phone as the app described it (j_wc_set_name, j_wc_set_status). */
	public static synchronized Peer me() {
		return me;
	}

	/** 0 stopped, 2 started on the LAN, 1 started in hotspot mode. */
	public static synchronized int mode() {
		return mode;
	}

	/** The items the app has sent to a peer so far, in order. */
	public static synchronized List<Item> receivedBy(long udid) {
		return new ArrayList<Item>(received(udid));
	}

	/** The app's last answer to an invite to gid: 1 agree, 2 refuse, 0 none. */
	public static synchronized int inviteAnswer(long gid) {
		Integer op = inviteAnswers.get(gid);
		return op == null ? 0 : op;
	}

	/** The members of a group, creator first. */
	public static synchronized List<Long> members(long gid) {
		Group group = groups.get(gid);
		return group == null ? new ArrayList<Long>() : new ArrayList<Long>(group.members);
	}

	/**
	 * Empties the network; tests call it (Robolectric runs no reset for shadows named in
	 * robolectric.properties). Keeps the callback and the path: the app's TransCenter and
	 * TransferData are created once per sandbox and set them only then.
	 */
	public static synchronized void reset() {
		mode = 0;
		me = new Peer(0, "", 0, "", 0);
		peers.clear();
		groups.clear();
		invitesSent.clear();
		inviteAnswers.clear();
		applyGid = 0;
		invitedTo.clear();
		createFails = false;
		selected.clear();
		batches.clear();
		delivered.clear();
		shakingPeer = 0;
		nextGid = 1001;
		nextIndex = 1;
		nextBatch = 1;
	}

	// ---------------------------------------------------------------------------------------

	private interface Event {
		void to(WcTransCallBack cb);
	}

	/** Delivers the event on the main looper, if the engine is started and has a callback. */
	private static void post(Event event) {
		post(event, 0);
	}

	/** As post(event), delayMillis of main-looper time from now: a transfer's steps take time. */
	private static void post(final Event event, long delayMillis) {
		if (mode == 0) {
			return;
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				WcTransCallBack cb = callback;
				if (cb != null) {
					event.to(cb);
				}
			}
		}, delayMillis);
	}

	private static void announcePeers() {
		for (Peer peer : peers.values()) {
			announce(peer);
		}
	}

	private static void announce(final Peer peer) {
		final int status = peer.status;
		post(new Event() {
			public void to(WcTransCallBack cb) {
				cb.user_in(peer.udid, peer.name.getBytes(), peer.head, peer.device.getBytes());
				cb.user_status(peer.udid, status);
			}
		});
	}

	private static List<Item> received(long udid) {
		return delivered.computeIfAbsent(udid, key -> new ArrayList<Item>());
	}

	private static void ok(int[] errnoArray) {
		if (errnoArray.length > 0) {
			errnoArray[0] = 0;
		}
	}

	/** The first size bytes of the file, or null if it cannot be read that far. */
	private static byte[] read(String file, long size) {
		try (InputStream in = new FileInputStream(file)) {
			byte[] content = in.readNBytes((int) size);
			return content.length == size ? content : null;
		} catch (IOException e) {
			return null;
		}
	}
}
