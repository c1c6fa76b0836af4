/*
 * Exercises the SQLite-backed stores: messages with owner-filtered paging, state updates,
 * notification counts and group deletion; watch profiles looked up by IMEI; and the upper edge of
 * the pinyin initials lookup. Each test gets its own Host from the field initializer and shuts it
 * down in tearDown.
 */
package com.xy.aliguli.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.db.MessageDao;
import com.xy.aliguli.app.db.OldInfoDao;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.net.ImPrefs;
import com.xy.aliguli.app.util.PinyinInitials;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The message and watch stores against SQLite, with the queries the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	/**
	 * JUnit creates a new test instance for every test method, so each test works against its own
	 * Host.
	 */
	private final Host host = new Host();

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		host.shutdown();
	}

	/**
	 * All messages share the same sender, URL and lengths; only the id, the watch group and the
	 * notification value vary, and countNotifications is expected to count those built with 1.
	 */
	private MessageEntity message(String msgId, String groupId, int notification) {
		MessageEntity message = new MessageEntity(msgId, groupId, "0086137", "http://h/f.php?id=1", "", "audio", 0, 0, 5, 1, "t");
		message.setNotification(notification);
		return message;
	}

	@Test
	public void messagesArePagedNewestFirstPerWatchAndOwner() {
		// The account is stored first because pages are filtered by owner; a page asked for under
		// another owner comes back empty.
		ImPrefs.saveString(host.app, ImPrefs.KEY_ACCOUNT, "0086138");
		MessageDao dao = MessageDao.getInstance(host.app);
		for (int i = 1; i <= 3; i++) {
			// Saves m1 to m3 in that order; saveMessage returns true for each new msgId.
			assertTrue(dao.saveMessage(message("m" + i, "860", 1)));
		}
		assertFalse("a msgId is stored once", dao.saveMessage(message("m3", "860", 1)));
		dao.saveMessage(message("x1", "861", 1));

		// With a page size of 2, page 1 holds the two newest (m3, then m2) and page 2 only m1; the
		// message for watch 861 never appears because pages are per watch.
		List page1 = dao.getMessagePage("860", 2, 1, "0086138");
		List page2 = dao.getMessagePage("860", 2, 2, "0086138");
		assertEquals("m3", ((MessageEntity) page1.get(0)).getMsgId());
		assertEquals("m2", ((MessageEntity) page1.get(1)).getMsgId());
		assertEquals(1, page2.size());
		assertEquals(0, dao.getMessagePage("860", 2, 1, "0086100").size());

		// The entity read from page 2 is changed and written back, then read again to show that
		// both the state and the local file path were stored.
		MessageEntity sent = (MessageEntity) page2.get(0);
		sent.setMsgState(5);
		sent.setLocalFilepath("/tmp/m1.amr");
		dao.updateMessageState(sent);
		MessageEntity read = (MessageEntity) dao.getMessagePage("860", 2, 2, "0086138").get(0);
		assertEquals(5, read.getMsgState());
		assertEquals("/tmp/m1.amr", read.getLocalFilepath());

		// All three messages for 860 were built with notification 1, so the count is 3; clearing
		// is scoped to that watch and owner, which leaves the 861 message counted.
		assertEquals(3, dao.countNotifications("860", "0086138"));
		dao.clearNotifications("860", "0086138");
		assertEquals(0, dao.countNotifications("860", "0086138"));
		assertEquals(1, dao.countNotifications("861", "0086138"));

		// deleteByGroup reports whether anything was removed: true the first time, false once the
		// group is empty.
		assertTrue(dao.deleteByGroup("860"));
		assertEquals(0, dao.getMessagePage("860", 10, 1, "0086138").size());
		assertFalse(dao.deleteByGroup("860"));
	}

	/**
	 * Checks the upper edge of the initials lookup: text inside the table gives a letter, text
	 * just past it gives the '#' fallback.
	 */
	@Test
	public void contactInitialsEndAtTheTable() {
		assertEquals("Z", PinyinInitials.getInitial("\u5f20\u4f1f"));
		// the code point after the table's last one falls back like any other
		assertEquals("#", PinyinInitials.getInitial("\u9fa6"));
	}

	@Test
	public void theNewestSavedWatchIsFoundByImei() {
		// Nothing has been saved for this host yet, so the lookup returns null.
		OldInfoDao dao = OldInfoDao.getInstance(host.app);
		assertNull(dao.findByImei("860"));
		OldInfoEntity first = new OldInfoEntity();
		first.setImei("860");
		first.setNickname("Grandma");
		dao.saveOldInfo(first);
		first.setNickname("Granny");
		first.setSex("1");
		// The same entity is saved a second time with changed fields; the lookup must return the
		// later values, not the first save.
		dao.saveOldInfo(first);
		OldInfoEntity found = dao.findByImei("860");
		assertEquals("Granny", found.getNickname());
		assertEquals("1", found.getSex());
	}
}
