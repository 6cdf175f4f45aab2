/*
 * Creates system notice records and keeps a list of notices for each session. sendNotice opens a
 * JAPE session, fills one AvisoSistema value object from a SystemNotice and inserts it once per
 * recipient, targeting either a user code or a group code. The session helpers keep a mutable
 * collection of SystemNotice under one HttpSession attribute: addSessionNotice creates it on first
 * use, getSessionNotices reads it, and clean drops it so the next add starts over. getFriendlyDate
 * turns a timestamp into a relative Portuguese label and falls back to a formatted date for older
 * times.
 */
package br.com.meldaria.code.pec.adapter.shared.notification.helper;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.TimeUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpSession;

public class SystemNoticeHelper {

	/**
	 * SimpleDateFormat is not thread-safe, so getFriendlyDate synchronizes on this shared static
	 * instance.
	 */
	private static final SimpleDateFormat ddMMyyyyHHmm = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	/**
	 * Holds the same text as the literal attribute name the session methods below use; changing
	 * one without the other would leave the stored list and its readers under different keys.
	 */
	public static final String SESSION_NOTICE_ID = "mge.avisos.sistema.sessao";

	/**
	 * Inserts one AvisoSistema row per entry in recipients, so an empty list inserts nothing. Only
	 * importance, title, description and solution are copied from the notice. When usersGroup is
	 * true each id goes to CODGRUPO, otherwise to CODUSU. Any exception, including the one from
	 * unboxing a null usersGroup, is printed and not rethrown. The JAPE session is closed in every
	 * case, and rows inserted before a failure are not removed here.
	 */
	public static void sendNotice(SystemNotice systemNotice, List<BigDecimal> recipients, Boolean usersGroup) {
		JapeSession.SessionHandle handle = null;
		try {
			handle = JapeSession.open();
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			// One value object is reused for every recipient, so the fields set below stay the
			// same across all inserts.
			DynamicVO systemNoticeVO = (DynamicVO) dwfEntityFacade.getDefaultValueObjectInstance("AvisoSistema");

			systemNoticeVO.setProperty("IDENTIFICADOR", "PERSONALIZADO");
			systemNoticeVO.setProperty("IMPORTANCIA", BigDecimal.valueOf(systemNotice.getImportance()));
			systemNoticeVO.setProperty("TITULO", systemNotice.getTitle());
			systemNoticeVO.setProperty("DESCRICAO", systemNotice.getDescription());
			systemNoticeVO.setProperty("SOLUCAO", systemNotice.getSolution());
			systemNoticeVO.setProperty("TIPO", "P");

			for (BigDecimal recipient : recipients) {
				if (usersGroup) {
					systemNoticeVO.setProperty("CODGRUPO", recipient);
				} else {
					systemNoticeVO.setProperty("CODUSU", recipient);
				}

				dwfEntityFacade.createEntity("AvisoSistema", (EntityVO) systemNoticeVO);
				// Clears the key before the next pass so that no NUAVISO value left on the shared
				// object by this insert is carried into the next one.
				systemNoticeVO.setProperty("NUAVISO", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JapeSession.close(handle);
		}
	}

	/**
	 * Picks a label from the minutes between dtBase and now. Under 1 gives "agora", 1 gives "há 1
	 * minuto" and 45 gives "há 45 minutos". Exactly 60 gives "há 1 hora", and 125 gives "há 2
	 * horas" because the division truncates. From 1440 minutes (one day) on, it returns dtBase
	 * formatted as dd/MM/yyyy HH:mm.
	 */
	public static String getFriendlyDate(Timestamp dtBase) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		long minutes = TimeUtils.getDifferenceInMinutes(dtBase, now, true);
		if (minutes < 1L) {
			return "agora";
		}
		if (minutes == 1L) {
			return "há " + minutes + " minuto";
		}
		if (minutes < 60L) {
			return "há " + minutes + " minutos";
		}
		if (minutes == 60L) {
			return "há " + minutes / 60L + " hora";
		}
		if (minutes < 1440L) {
			return "há " + minutes / 60L + " horas";
		}
		synchronized (ddMMyyyyHHmm) {
			return ddMMyyyyHHmm.format(dtBase);
		}
	}

	/**
	 * The new list is stored in the session before the add, so this add and all later ones go into
	 * the same stored collection.
	 */
	public static void addSessionNotice(SystemNotice notice, HttpSession session) {
		Collection<SystemNotice> notices = (Collection<SystemNotice>) session
				.getAttribute("mge.avisos.sistema.sessao");
		if (notices == null) {
			notices = new ArrayList<>();
			session.setAttribute("mge.avisos.sistema.sessao", notices);
		}
		notices.add(notice);
	}

	/**
	 * Returns the stored collection itself when present, so changes to it show in the session. The
	 * empty list returned otherwise is not stored, so anything added to it is lost.
	 */
	public static Collection<SystemNotice> getSessionNotices(HttpSession session) {
		Collection<SystemNotice> notices = (Collection<SystemNotice>) session
				.getAttribute("mge.avisos.sistema.sessao");
		if (notices != null) {
			return notices;
		}
		return new ArrayList<>();
	}

	public static void clean(HttpSession session) {
		session.removeAttribute("mge.avisos.sistema.sessao");
	}

	/**
	 * Implements Serializable so it can be held in the HttpSession collection kept above.
	 */
	public static class SystemNotice implements Serializable {
		private static final long serialVersionUID = 1L;
		private BigDecimal userId;
		private BigDecimal groupid;
		private BigDecimal noticeId;
		private BigDecimal fatherNoticeId;
		private String title;
		private String description;
		private String solution;
		private String identifier;
		/**
		 * Until they are set, creationDate reads "agora" and longCreationDate holds the
		 * construction time in milliseconds.
		 */
		private String creationDate = "agora";
		private long longCreationDate = System.currentTimeMillis();
		/**
		 * The sender id is -1 unless setSenderId is called.
		 */
		private BigDecimal senderId = BigDecimal.valueOf(-1L);
		private String senderName;
		private String routine;
		private int importance;
		private boolean visualized;

		public SystemNotice() {
			this.noticeId = BigDecimal.ZERO;
		}

		public BigDecimal getUserId() {
			return this.userId;
		}

		public void setUserId(BigDecimal userId) {
			this.userId = userId;
		}

		public BigDecimal getGroupid() {
			return this.groupid;
		}

		public void setGroupid(BigDecimal groupid) {
			this.groupid = groupid;
		}

		public BigDecimal getNoticeId() {
			return this.noticeId;
		}

		public void setNoticeId(BigDecimal noticeId) {
			this.noticeId = noticeId;
		}

		public BigDecimal getFatherNoticeId() {
			return this.fatherNoticeId;
		}

		public void setFatherNoticeId(BigDecimal fatherNoticeId) {
			this.fatherNoticeId = fatherNoticeId;
		}

		public String getTitle() {
			return this.title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getSolution() {
			return this.solution;
		}

		public void setSolution(String solution) {
			this.solution = solution;
		}

		public String getIdentifier() {
			return this.identifier;
		}

		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		public String getCreationDate() {
			return this.creationDate;
		}

		public void setCreationDate(String creationDate) {
			this.creationDate = creationDate;
		}

		public long getLongCreationDate() {
			return this.longCreationDate;
		}

		public void setLongCreationDate(long longCreationDate) {
			this.longCreationDate = longCreationDate;
		}

		public BigDecimal getSenderId() {
			return this.senderId;
		}

		public void setSenderId(BigDecimal senderId) {
			this.senderId = senderId;
		}

		public String getSenderName() {
			return this.senderName;
		}

		public void setSenderName(String senderName) {
			this.senderName = senderName;
		}

		public String getRoutine() {
			return this.routine;
		}

		public void setRoutine(String routine) {
			this.routine = routine;
		}

		public int getImportance() {
			return this.importance;
		}

		public void setImportance(int importance) {
			this.importance = importance;
		}

		public boolean getVisualized() {
			return this.visualized;
		}

		public void setVisualized(boolean visualized) {
			this.visualized = visualized;
		}

		/**
		 * Returns true only when neither a user id nor a group id is set.
		 */
		public boolean itsForAll() {
			return (getUserId() == null && getGroupid() == null);
		}
	}
}
