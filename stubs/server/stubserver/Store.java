package stubserver;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.*;
import javax.imageio.ImageIO;

/** The backend's state, held in memory and seeded from seed.json, and one branch per API call. */
class Store {
	static final int SUCCESS = 0, FAILED = 1, OVERDUE = -1;
	static final String EXPIRED = "Your session has expired, please log in again", LOGIN = "Please log in first";
	static final Set<String> OPEN = new HashSet<>(Arrays.asList("system.authentication.user.post", "system.authentication.register.post",
			"system.authentication.social.post", "system.authentication.pwdretrieve.get", "system.appupdate.check.get", "system.socialaccount.binding.post"));
	static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	static class Fail extends RuntimeException { Fail(String m) { super(m); } }
	static class U { String userid, useremail, pwd, nickname, job = "", address = "", synopsie = "", headimg = "", gender = "0", createtime = ""; int browsecount; }
	static class Co { String courseid, title, category, synopsie, img, courseimg; double price; int t, browsercount; List<String> tags = new ArrayList<>(); List<Ch> chapters; }
	static class Ch { String chapterid, chaptertitle; List<Se> sections; }
	static class Se { String sectionid, sectiontitle; long[] clips; Ch ch; List<Cl> cl = new ArrayList<>(); }
	static class Cl { String clipid, vid, file; long len; Co co; Se se; }
	static class Q { String questionid, userid, title, content = "", courseid = "", questiondate, updatetime = ""; int questiontype, browsecount, acceptanswerid; List<JsonObject> attachments = new ArrayList<>(); List<String> tags = new ArrayList<>(); }
	static class A { String answerid, questionid, userid, answercontent, answertime, updatetime = ""; List<JsonObject> attachments = new ArrayList<>(); }
	static class Cm { String commentid, qatype, qaid, userid, content, commenttime, replyuserid = "", replyusernickname = ""; }
	static class N { String id, to, from; int type; long at; boolean gone; JsonObject j; }
	static class I { String inforid, author, title, infodate, inforcontent; int inforcategory, inforcontenttype = 1, browsercount; }
	static class Seed { Map<String, String> images; List<JsonObject> teachers, notices; List<U> users; List<Co> courses; List<Q> questions; List<A> answers; List<Cm> comments; List<I> infors; List<String[]> binds, votes, favorites; }

	final String base;
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, U> users = new LinkedHashMap<>();
	final Map<String, Co> courses = new LinkedHashMap<>();
	final Map<String, Cl> clips = new HashMap<>();
	final Map<String, Q> qs = new LinkedHashMap<>();
	final Map<String, A> as = new LinkedHashMap<>();
	final Map<String, I> infos = new LinkedHashMap<>();
	final Map<String, Integer> votes = new HashMap<>(), pos = new HashMap<>(); // "user|qatype|id" -> 0 up / 1 down; "user|clipid" -> seconds
	final Map<String, String> prog = new LinkedHashMap<>(); // "user|courseid" -> last clip, oldest first
	final Map<String, Integer> source = new HashMap<>(); // user (null for guests) -> the news source shown
	final Set<String> favs = new LinkedHashSet<>(), bought = new HashSet<>(); // "user|sourcetype|id", "user|courseid"
	final List<String[]> binds = new ArrayList<>(), feedback = new ArrayList<>(); // {userid, socialtype, openid}, {userid, content, time}
	final List<Cm> cms = new ArrayList<>();
	final List<N> notices = new ArrayList<>();
	List<JsonObject> teachers;
	String[] update; // {version, updatetype, file}
	long next = 1000, last;

	Store(String base) {
		this.base = base;
		String text = new Scanner(Store.class.getResourceAsStream("/stubserver/seed.json"), "UTF-8").useDelimiter("\\A").next().replace("{base}", base);
		Seed s = new Gson().fromJson(text, Seed.class);
		for (Map.Entry<String, String> e : s.images.entrySet()) files.put(e.getKey(), png(Integer.parseInt(e.getValue(), 16)));
		for (U u : s.users) users.put(u.userid, u);
		teachers = s.teachers;
		for (Co c : s.courses) {
			courses.put(c.courseid, c);
			c.img = c.courseimg = base + "files/c" + c.courseid + ".png";
			if (c.chapters == null) c.chapters = new Gson().fromJson("[{chaptertitle:'Chapter 1',sections:[{sectiontitle:'Introduction',clips:[60]}]}]", new TypeToken<List<Ch>>() {}.getType());
			int i = 0;
			for (Ch ch : c.chapters) {
				ch.chapterid = c.courseid + String.format("%02d", ++i);
				int j = 0;
				for (Se se : ch.sections) {
					se.sectionid = ch.chapterid + String.format("%02d", ++j);
					se.ch = ch;
					int k = 0;
					for (long len : se.clips) {
						Cl cl = new Cl();
						cl.clipid = se.sectionid + String.format("%02d", ++k);
						cl.vid = "v" + cl.clipid;
						cl.file = "clip" + cl.clipid + ".mp4";
						cl.len = len;
						cl.co = c;
						cl.se = se;
						se.cl.add(cl);
						clips.put(cl.clipid, cl);
						files.put(cl.file, mp4(cl.clipid, len));
					}
				}
			}
		}
		for (Q q : s.questions) qs.put(q.questionid, q);
		for (A a : s.answers) as.put(a.answerid, a);
		for (I i : s.infors) infos.put(i.inforid, i);
		cms.addAll(s.comments);
		binds.addAll(s.binds);
		for (String[] v : s.votes) votes.put(v[0] + "|" + v[1] + "|" + v[2], Integer.valueOf(v[3]));
		for (String[] f : s.favorites) favs.add(f[0] + "|" + f[1] + "|" + f[2]);
		for (JsonObject n : s.notices) notice(n.remove("to").getAsString(), n.has("from") ? n.remove("from").getAsString() : "", n.remove("noticetype").getAsInt(), n);
	}

	// ---- envelope ----

	synchronized String api(String json) {
		JsonArray rs = new JsonArray();
		boolean over = false;
		try {
			JsonObject req = JsonParser.parseString(json).getAsJsonObject();
			String key = s(req, "sessionkey"), me = sessions.get(key);
			boolean bad = !key.isEmpty() && (me == null || !me.equals(s(req, "uid")));
			if (bad) me = null;
			for (JsonElement e : req.getAsJsonArray("reqs")) {
				JsonObject api = e.getAsJsonObject();
				String name = s(api, "name");
				JsonObject p = api.get("params") != null && api.get("params").isJsonObject() ? api.getAsJsonObject("params") : new JsonObject();
				if (bad && !OPEN.contains(name)) {
					over = true;
					rs.add(entry(name, s(api, "version"), OVERDUE, EXPIRED, JsonNull.INSTANCE));
				} else try {
					rs.add(entry(name, s(api, "version"), SUCCESS, "", call(name, p, me)));
				} catch (Fail f) {
					rs.add(entry(name, s(api, "version"), FAILED, f.getMessage(), JsonNull.INSTANCE));
				} catch (RuntimeException x) {
					rs.add(entry(name, s(api, "version"), FAILED, "Bad request: " + x, JsonNull.INSTANCE));
				}
			}
		} catch (RuntimeException x) {
			// a malformed envelope gets an answer for the calls read so far
		}
		return OUT.toJson(env(rs, over));
	}

	synchronized String upload(Map<String, String> f, List<Object[]> parts) {
		String key = f.containsKey("sessionkey") ? f.get("sessionkey") : "", me = sessions.get(key);
		boolean bad = !key.isEmpty() && (me == null || !me.equals(f.get("uid")));
		int r = bad ? OVERDUE : me == null ? FAILED : SUCCESS;
		JsonArray fs = new JsonArray(), rs = new JsonArray();
		if (r == SUCCESS) for (Object[] x : parts) {
			String n = (String) x[0], name = "up" + id() + (n.lastIndexOf('.') < 0 ? ".jpg" : n.substring(n.lastIndexOf('.')).toLowerCase().replaceAll("[^a-z0-9.]", ""));
			files.put(name, (byte[]) x[1]);
			fs.add(o("name", name, "url", base + "files/" + name));
		}
		rs.add(entry("upload", "1.0", r, bad ? EXPIRED : me == null ? LOGIN : "", r == SUCCESS ? o("files", fs) : JsonNull.INSTANCE));
		return OUT.toJson(env(rs, bad));
	}

	JsonObject env(JsonArray rs, boolean over) {
		int ok = 0;
		for (JsonElement r : rs) if (r.getAsJsonObject().get("result").getAsInt() == SUCCESS) ok++;
		return o("result", over ? OVERDUE : rs.size() > 0 && ok == rs.size() ? SUCCESS : FAILED, "msg", "", "timestamp", fmt("yyyy-MM-dd HH:mm:ss.SSS", tick()), "resps", rs);
	}

	JsonObject entry(String name, String version, int result, String msg, JsonElement resp) {
		return o("result", result, "msg", msg, "resp", resp, "name", name, "version", version);
	}

	byte[] video(String vid) {
		for (Cl c : clips.values()) if (c.vid.equals(vid)) return files.get(c.file);
		return null;
	}

	synchronized void buy(String uid, String courseId) { bought.add(uid + "|" + courseId); }

	synchronized void publish(String version, int updatetype) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The package is a zip holding only version.txt, not an installable APK, which would need
		// at least an AndroidManifest.xml.
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(version.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		files.put("update-" + version + ".apk", b.toByteArray());
		update = new String[]{version, String.valueOf(updatetype), "update-" + version + ".apk"};
	}

	// ---- calls ----

	JsonElement call(String name, JsonObject p, String me) {
		JsonObject done = new JsonObject();
		switch (name) {
		case "system.appupdate.check.get": {
			String v = s(p, "version");
			if (update != null && older(v, update[0]))
				return o("version", update[0], "isupdate", 1, "updatetype", Integer.parseInt(update[1]), "updateurl", base + "files/" + update[2], "updatemessage", "Version " + update[0] + " is ready.");
			return o("version", v, "isupdate", 0, "updatetype", 0, "updateurl", "", "updatemessage", "");
		}
		case "system.authentication.user.post": {
			U u = byEmail(s(p, "username"));
			if (u == null || !u.pwd.equals(s(p, "pwd"))) throw new Fail("Wrong email or password");
			return session(u);
		}
		case "system.authentication.register.post":
			return session(register(p));
		case "system.authentication.social.post": {
			String[] b = bound(s(p, "socialtype"), s(p, "openid"));
			if (b == null) throw new Fail("This account is not bound yet");
			return session(users.get(b[0]));
		}
		case "system.authentication.pwdretrieve.get":
			if (byEmail(s(p, "email")) == null) throw new Fail("No account has this email");
			return done;
		case "system.socialaccount.list.get": {
			need(me);
			JsonArray r = new JsonArray();
			for (String[] b : binds) if (b[0].equals(me)) r.add(o("openid", b[2], "socialtype", Integer.parseInt(b[1])));
			return r;
		}
		case "system.socialaccount.binding.post": {
			final String st = s(p, "socialtype"), openid = s(p, "openid"), uid = s(p, "userid");
			boolean bind = "1".equals(s(p, "actiontype"));
			String[] b = bound(st, openid);
			if (bind && (openid.isEmpty() || b != null && !b[0].equals(uid))) throw new Fail("This account is bound to another user");
			if (uid.isEmpty() && !s(p, "pwd").isEmpty()) { // create an account and bind it
				U u = register(p);
				if (!s(p, "filename").isEmpty()) u.headimg = s(p, "filename");
				binds.add(new String[]{u.userid, st, openid});
				return session(u);
			}
			U u = users.get(uid);
			if (u == null || !uid.equals(me) && !u.useremail.equalsIgnoreCase(s(p, "email"))) throw new Fail(LOGIN);
			for (Iterator<String[]> i = binds.iterator(); i.hasNext(); ) { String[] x = i.next(); if (x[0].equals(uid) && x[1].equals(st)) i.remove(); }
			if (bind) binds.add(new String[]{uid, st, openid});
			return done;
		}
		case "system.common.feedback.post":
			if (s(p, "content").trim().isEmpty()) throw new Fail("Please write your feedback");
			feedback.add(new String[]{me == null ? "" : me, s(p, "content"), now()});
			return done;

		case "user.profile.info.get":
			return user(who(p, me));
		case "user.profile.addon.get": {
			String u = who(p, me).userid;
			int asked = 0, answers = 0, agree = 0, was = 0, learning = 0;
			Set<String> answered = new HashSet<>();
			for (Q q : qs.values()) if (q.userid.equals(u)) asked++;
			for (A a : as.values()) if (a.userid.equals(u)) { answers++; answered.add(a.questionid); }
			for (Map.Entry<String, Integer> e : votes.entrySet()) {
				if (e.getValue() != 0) continue;
				String[] k = e.getKey().split("\\|");
				if (k[0].equals(u)) agree++;
				Object target = "1".equals(k[1]) ? as.get(k[2]) : qs.get(k[2]);
				if (target instanceof A && ((A) target).userid.equals(u) || target instanceof Q && ((Q) target).userid.equals(u)) was++;
			}
			for (String k : prog.keySet()) if (k.startsWith(u + "|")) learning++;
			return o("browsecount", users.get(u).browsecount, "questioncount", asked, "answercount", answers, "answeredquestioncount", answered.size(),
					"agreecount", agree, "wasagreecount", was, "learningcoursecount", learning);
		}
		case "user.profile.action.post":
			who(p, me).browsecount++;
			return done;
		case "user.profile.detail.post": {
			U u = users.get(need(me));
			if (p.has("nickname")) { if (s(p, "nickname").trim().isEmpty()) throw new Fail("Please enter a nickname"); u.nickname = s(p, "nickname").trim(); }
			if (p.has("gender")) { if (!s(p, "gender").matches("[012]")) throw new Fail("Unknown gender"); u.gender = s(p, "gender"); }
			if (p.has("job")) u.job = s(p, "job");
			if (p.has("address")) u.address = s(p, "address");
			if (p.has("synopsie")) u.synopsie = s(p, "synopsie");
			if (p.has("filename")) u.headimg = s(p, "filename");
			return done;
		}
		case "user.profile.changepwd.post": {
			U u = users.get(need(me));
			if (!u.pwd.equals(s(p, "oldpwd"))) throw new Fail("The old password is wrong");
			if (s(p, "newpwd").isEmpty()) throw new Fail("Please enter a new password");
			u.pwd = s(p, "newpwd");
			return done;
		}

		case "course.wall.list.get":
			return o("courses", courses(page(new ArrayList<>(courses.values()), p), me));
		case "course.detail.item.get":
			return course(co(s(p, "courseid")), me);
		case "course.clip.items.get":
			return o("chapters", chapters(co(s(p, "courseid")), me));
		case "course.relatedwall.list.get": {
			Co c = co(s(p, "courseid"));
			List<Co> l = new ArrayList<>();
			for (Co x : courses.values()) if (x != c && (x.category.equals(c.category) || !Collections.disjoint(x.tags, c.tags))) l.add(x);
			return o("courses", courses(page(l, p), me));
		}
		case "tag.info.list.get":
			return o("tags", "0".equals(s(p, "type")) ? co(s(p, "sourceid")).tags : q(s(p, "sourceid")).tags);
		case "tag.info.action.post": {
			Q q = q(s(p, "sourceid"));
			mine(q.userid, me);
			q.tags.clear();
			if (p.get("tags") instanceof JsonArray) for (JsonElement t : p.getAsJsonArray("tags")) if (!t.getAsString().trim().isEmpty()) q.tags.add(t.getAsString().trim());
			return done;
		}
		case "course.status.action.post":
			co(s(p, "courseid")).browsercount++;
			return done;
		case "course.clip.progress.post": {
			need(me);
			Cl cl = clips.get(s(p, "clipid"));
			if (cl == null) throw new Fail("No such clip");
			if (cl.co.price != 0 && !bought.contains(me + "|" + cl.co.courseid) && cl != cl.co.chapters.get(0).sections.get(0).cl.get(0)) throw new Fail("Please buy this course first");
			pos.put(me + "|" + cl.clipid, n(p, "progress", 0));
			prog.remove(me + "|" + cl.co.courseid);
			prog.put(me + "|" + cl.co.courseid, cl.clipid);
			return done;
		}
		case "course.learned.list.get": {
			String u = who(p, me).userid;
			List<Co> l = new ArrayList<>();
			for (String k : reversed(prog.keySet())) if (k.startsWith(u + "|")) l.add(courses.get(k.substring(u.length() + 1)));
			return o("courses", courses(page(l, p), me));
		}

		case "favorite.item.action.post": {
			need(me);
			String t = s(p, "sourcetype"), id = s(p, "sourceid"), k = me + "|" + t + "|" + id;
			if ("1".equals(t)) q(id); else co(id);
			if ("1".equals(s(p, "action"))) favs.add(k);
			else { favs.remove(k); if ("0".equals(t)) favs.remove(me + "|3|" + id); }
			return done;
		}
		case "favorite.info.list.get": {
			need(me);
			String t = s(p, "sourcetype");
			List<String> ids = new ArrayList<>();
			for (String k : reversed(favs)) if (k.startsWith(me + "|" + t + "|")) ids.add(k.split("\\|")[2]);
			JsonArray r = new JsonArray();
			for (String id : page(ids, p)) r.add("1".equals(t) ? question(qs.get(id), me, "", "") : course(courses.get(id), me));
			return o("1".equals(t) ? "questions" : "courses", r);
		}

		case "qa.question.list.get": {
			String qt = s(p, "questiontype"), at = s(p, "actiontype"), au = s(p, "actionuserid"), ans = s(p, "answertype");
			List<Q> l = new ArrayList<>();
			for (Q q : newest(qs.values())) {
				List<A> al = answersOf(q);
				if ("1".equals(qt) && !(q.questiontype == 1 && q.courseid.equals(s(p, "courseid"))) || "0".equals(qt) && q.questiontype != 0) continue;
				if ("0".equals(ans) && !al.isEmpty() || "1".equals(ans) && al.isEmpty()) continue;
				boolean by = false;
				for (A a : al) by |= "3".equals(at) && a.userid.equals(au) || "2".equals(at) && up(au, "1", a.answerid);
				if ("1".equals(at) && !q.userid.equals(au) || "3".equals(at) && !by || "2".equals(at) && !by && !up(au, "0", q.questionid)) continue;
				l.add(q);
			}
			if ("1".equals(s(p, "ordertype"))) Collections.sort(l, (x, y) -> hot(y) - hot(x));
			JsonArray r = new JsonArray();
			for (Q q : page(l, p)) r.add(question(q, me, at, au));
			return o("questions", r, "questioncount", l.size());
		}
		case "qa.question.detail.get":
			return question(q(s(p, "questionid")), me, "", "");
		case "qa.common.attachments.get": {
			List<JsonObject> l = "1".equals(s(p, "qatype")) ? a(s(p, "qaid")).attachments : q(s(p, "qaid")).attachments;
			int c = n(p, "acquirecount", 0);
			return o("attachments", c > 0 && c < l.size() ? l.subList(0, c) : l);
		}
		case "qa.answer.list.get": {
			final Q q = q(s(p, "questionid"));
			List<A> l = answersOf(q);
			Collections.sort(l, (x, y) -> (num(y.answerid) == q.acceptanswerid ? 1 : 0) - (num(x.answerid) == q.acceptanswerid ? 1 : 0));
			JsonArray r = new JsonArray();
			for (A a : page(l, p)) r.add(answer(a, me));
			return o("answers", r);
		}
		case "qa.question.addon.get":
			return o("content", q(s(p, "questionid")).content);
		case "qa.common.action.post": {
			String t = s(p, "qatype"), id = s(p, "qaid"), owner = "1".equals(t) ? a(id).userid : q(id).userid;
			int act = n(p, "action", -1);
			if (act == 4 && !"1".equals(t)) { q(id).browsecount++; return done; }
			if (act != 0 && act != 1 && act != 3) throw new Fail("Unknown action");
			if (owner.equals(need(me))) throw new Fail("You cannot vote on your own post");
			Integer old = act == 3 ? votes.remove(me + "|" + t + "|" + id) : votes.put(me + "|" + t + "|" + id, act);
			if (act == 0 && "1".equals(t) && !Integer.valueOf(0).equals(old)) {
				A a = a(id);
				notice(a.userid, me, 1, o("fromtype", 7, "title", qs.get(a.questionid).title, "text", a.answercontent, "questionid", a.questionid, "answerid", id, "answertext", a.answercontent));
			}
			return done;
		}
		case "qa.question.item.post": {
			need(me);
			if (s(p, "questiontitle").trim().isEmpty()) throw new Fail("Please enter a title");
			Q q;
			if (s(p, "questionid").isEmpty()) {
				q = new Q();
				q.questionid = id();
				q.userid = me;
				q.questiondate = now();
				if ("1".equals(s(p, "questiontype"))) { q.questiontype = 1; q.courseid = co(s(p, "courseid")).courseid; }
				qs.put(q.questionid, q);
			} else {
				q = q(s(p, "questionid"));
				mine(q.userid, me);
				q.updatetime = now();
			}
			q.title = s(p, "questiontitle").trim();
			q.content = s(p, "content");
			q.attachments = objs(p, "attachments");
			return o("questionid", q.questionid);
		}
		case "qa.answer.reply.post": {
			need(me);
			String text = s(p, "content");
			if (text.trim().isEmpty()) throw new Fail("Please enter an answer");
			A a;
			if (s(p, "answerid").isEmpty()) {
				Q q = q(s(p, "questionid"));
				if (q.userid.equals(me)) throw new Fail("You cannot answer your own question");
				for (A x : answersOf(q)) if (x.userid.equals(me)) throw new Fail("You have answered this question already");
				a = new A();
				a.answerid = id();
				a.questionid = q.questionid;
				a.userid = me;
				a.answertime = now();
				as.put(a.answerid, a);
				notice(q.userid, me, 1, o("fromtype", 4, "title", q.title, "text", text, "questionid", q.questionid, "answerid", a.answerid, "answertext", text));
			} else {
				a = a(s(p, "answerid"));
				mine(a.userid, me);
				a.updatetime = now();
			}
			a.answercontent = text;
			a.attachments = objs(p, "attachments");
			return done;
		}
		case "qa.question.acceptanswer.post": {
			Q q = q(s(p, "questionid"));
			A a = a(s(p, "answerid"));
			mine(q.userid, me);
			if (!a.questionid.equals(q.questionid)) throw new Fail("This answer belongs to another question");
			if (q.acceptanswerid != 0) throw new Fail("An answer is accepted already");
			q.acceptanswerid = num(a.answerid);
			return done;
		}
		case "qa.comment.list.get": {
			List<Cm> l = new ArrayList<>();
			for (Cm c : cms) if (c.qatype.equals(s(p, "qatype")) && c.qaid.equals(s(p, "qaid"))) l.add(0, c);
			JsonArray r = new JsonArray();
			for (Cm c : page(l, p)) {
				U u = users.get(c.userid), ru = users.get(c.replyuserid);
				r.add(o("commentid", c.commentid, "commenttime", c.commenttime, "content", c.content, "userid", c.userid, "nickname", u.nickname, "headimg", u.headimg,
						"useremail", u.useremail, "replyuserid", c.replyuserid, "replyusernickname", ru == null ? c.replyusernickname : ru.nickname));
			}
			return o("comments", r);
		}
		case "qa.comment.item.post": {
			need(me);
			String text = s(p, "comment");
			A a = "1".equals(s(p, "qatype")) ? a(s(p, "qaid")) : null;
			Q q = a != null ? qs.get(a.questionid) : q(s(p, "qaid"));
			if (text.trim().isEmpty()) throw new Fail("Please enter a comment");
			Cm c = new Cm();
			c.commentid = id();
			c.qatype = a == null ? "0" : "1";
			c.qaid = a == null ? q.questionid : a.answerid;
			c.userid = me;
			c.content = text;
			c.commenttime = now();
			c.replyuserid = s(p, "replyuserid");
			c.replyusernickname = s(p, "replyusernickname");
			cms.add(c);
			String owner = a == null ? q.userid : a.userid;
			JsonObject j = o("fromtype", a == null ? 3 : 4, "title", q.title, "text", text, "commenttext", text, "commentid", c.commentid, "questionid", q.questionid,
					"answerid", a == null ? "" : a.answerid, "answertext", a == null ? "" : a.answercontent, "commentreplyusernickname", users.get(me).nickname);
			notice(owner, me, 1, j);
			if (!c.replyuserid.equals(owner)) notice(c.replyuserid, me, 1, j.deepCopy());
			return done;
		}
		case "qa.comment.delete.post": {
			Cm c = null;
			for (Cm x : cms) if (x.commentid.equals(s(p, "commentid"))) c = x;
			if (c == null) throw new Fail("No such comment");
			mine(c.userid, me);
			cms.remove(c);
			return done;
		}
		case "qa.search.list.get": {
			String key = s(p, "searchkey").trim().toLowerCase();
			List<Q> l = new ArrayList<>();
			for (Q q : newest(qs.values())) if (!key.isEmpty() && (q.title + "\n" + q.content).toLowerCase().contains(key)) l.add(q);
			JsonArray r = new JsonArray();
			for (Q q : page(l, p)) {
				JsonArray al = new JsonArray();
				for (A a : previews(q, "", "")) {
					U u = users.get(a.userid);
					al.add(o("answerid", a.answerid, "answeruserid", a.userid, "answerusernickname", u.nickname, "answeruserjob", u.job,
							"answertext", a.answercontent, "answeragreecount", count("1", a.answerid), "answercommentcount", comments("1", a.answerid)));
				}
				r.add(o("questionid", q.questionid, "questiontitle", q.title, "questioncreatetime", q.questiondate,
						"currentcurserfavorited", fav(me, "1", q.questionid), "answers", al));
			}
			return o("questions", r, "pagecount", (l.size() + size(p) - 1) / size(p), "curpage", n(p, "pagenum", 0), "totalcount", l.size());
		}
		case "qa.category.list.get":
			return o("questioncategorys", Collections.singletonList(o("questioncategoryid", "0", "questioncategoryname", "General")));

		case "notice.common.list.get": {
			need(me);
			List<N> l = new ArrayList<>();
			for (N x : notices) if (x.to.equals(me) && x.type == n(p, "noticetype", 0) && !x.gone) l.add(0, x);
			JsonArray r = new JsonArray();
			for (N x : page(l, p)) {
				JsonObject j = x.j.deepCopy();
				U f = users.get(x.from);
				r.add(put(j, "noticeid", x.id, "fromuserid", x.from, "fromusernickname", f == null ? "" : f.nickname,
						"agreecount", s(j, "answerid").isEmpty() ? 0 : count("1", s(j, "answerid"))));
			}
			return o("notices", r);
		}
		case "notice.item.action.post":
			need(me);
			for (N x : notices) if (x.id.equals(s(p, "noticeid")) && x.to.equals(me)) { x.gone = true; return done; }
			throw new Fail("No such notice");
		case "notice.update.remind.get": {
			need(me);
			long since = 0;
			try { since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(s(p, "timestamp")).getTime(); } catch (java.text.ParseException e) { /* first call: count all */ }
			int[] c = new int[2];
			for (N x : notices) if (x.to.equals(me) && !x.gone && x.at > since) c[x.type]++;
			return o("courseupdatecount", c[0], "questionupdatecount", c[1]);
		}

		case "infor.common.list.get": {
			int cat = n(p, "inforcategory", 0);
			List<String> src = new ArrayList<>();
			for (I i : infos.values()) if (i.inforcategory == cat && !src.contains(i.author)) src.add(i.author);
			// "1" on a first page moves the caller on to the next source, later pages keep it; "0" is the first source
			int at = n(p, "nextsource", 0) == 0 ? 0 : source.getOrDefault(me, 0);
			if (n(p, "nextsource", 0) == 1 && n(p, "pagenum", 0) == 0) at = (at + 1) % src.size();
			source.put(me, at);
			List<I> l = new ArrayList<>();
			for (I i : infos.values()) if (i.inforcategory == cat && i.author.equals(src.get(at))) l.add(0, i);
			JsonArray r = new JsonArray();
			for (I i : page(l, p)) r.add(info(i));
			return o("infors", r);
		}
		case "infor.common.detail.get":
			return info(info(s(p, "inforid")));
		case "infor.item.action.post":
			info(s(p, "inforid")).browsercount++;
			return done;
		}
		throw new Fail("Unknown call " + name);
	}

	// ---- entities as the app reads them ----

	JsonObject user(U u) {
		return o("userid", u.userid, "nickname", u.nickname, "useremail", u.useremail, "job", u.job, "address", u.address, "synopsie", u.synopsie,
				"headimg", u.headimg, "gender", u.gender, "createtime", u.createtime);
	}

	JsonObject session(U u) {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, u.userid);
		return put(user(u), "sessionkey", key);
	}

	JsonArray courses(List<Co> l, String me) {
		JsonArray r = new JsonArray();
		for (Co c : l) r.add(course(c, me));
		return r;
	}

	JsonObject course(Co c, String me) {
		List<Se> all = new ArrayList<>();
		for (Ch ch : c.chapters) all.addAll(ch.sections);
		Se upd = all.get(all.size() - 1);
		int learners = 0;
		for (String k : prog.keySet()) if (k.endsWith("|" + c.courseid)) learners++;
		JsonObject j = o("courseid", c.courseid, "title", c.title, "category", c.category, "synopsie", c.synopsie, "img", c.img, "courseimg", c.courseimg,
				"price", c.price, "isbuy", bought.contains(me + "|" + c.courseid) ? 1 : 0, "learningcount", String.valueOf(learners), "browsercount", String.valueOf(c.browsercount),
				"favorited", fav(me, "0", c.courseid), "teachercount", 1, "teachers", Collections.singletonList(teachers.get(c.t)),
				"tags", c.tags, "lastestupdatedsectiontitle", upd.sectiontitle, "lastestupdatesectiontitle", upd.sectiontitle);
		Cl cl = clips.get(String.valueOf(prog.get(me + "|" + c.courseid)));
		int i = cl == null ? -1 : all.indexOf(cl.se), at = pos(me, cl);
		Se nx = cl != null && i + 1 < all.size() ? all.get(i + 1) : null;
		return put(j, "lastestplayedchapterid", cl == null ? "" : cl.se.ch.chapterid, "lastestplayedsectionid", cl == null ? "" : cl.se.sectionid,
				"lastestplayedclipid", cl == null ? "" : cl.clipid, "lastestplayedsectiontitle", cl == null ? "" : cl.se.sectiontitle, "lastestplayedclipposition", at,
				"lastestsectiontotallength", cl == null ? 0 : length(cl.se, cl.se.cl.size()), "lastestplayedsectionposition", cl == null ? 0 : length(cl.se, cl.se.cl.indexOf(cl)) + at,
				"nextplayedchapterid", nx == null ? "" : nx.ch.chapterid, "nextplayedsectionid", nx == null ? "" : nx.sectionid, "nextplayedclipid", nx == null ? "" : nx.cl.get(0).clipid);
	}

	JsonArray chapters(Co c, String me) {
		JsonArray r = new JsonArray();
		for (Ch ch : c.chapters) {
			JsonArray ss = new JsonArray();
			for (Se s : ch.sections) {
				JsonArray cs = new JsonArray();
				int learned = 0;
				for (Cl x : s.cl) {
					if (pos.containsKey(me + "|" + x.clipid)) learned = 1;
					cs.add(o("clipid", x.clipid, "url", base + "files/" + x.file, "polyv_vid", x.vid, "size", files.get(x.file).length, "length", x.len, "position", pos(me, x)));
				}
				ss.add(o("sectionid", s.sectionid, "sectiontitle", s.sectiontitle, "is_polyv", 1, "curuserlearned", learned, "clips", cs));
			}
			r.add(o("chapterid", ch.chapterid, "chaptertitle", ch.chaptertitle, "sections", ss));
		}
		return r;
	}

	JsonObject question(Q q, String me, String at, String au) {
		U u = users.get(q.userid);
		Co c = courses.get(q.courseid);
		List<A> al = answersOf(q);
		boolean answered = false;
		for (A a : al) answered |= a.userid.equals(me);
		JsonArray pre = new JsonArray();
		for (A a : previews(q, at, au)) pre.add(answer(a, me));
		return o("questionid", q.questionid, "title", q.title, "content", q.content, "questiondate", q.questiondate, "updatetime", q.updatetime,
				"crouseid", q.courseid, "crousetitle", c == null ? "" : c.title, "useract", act(me, "0", q.questionid),
				"upcount", count("0", q.questionid), "favoritecount", favCount("1", q.questionid), "browsecount", q.browsecount, "commentcount", comments("0", q.questionid),
				"acceptanswerid", q.acceptanswerid, "isfavorited", fav(me, "1", q.questionid), "curuserfavorited", fav(me, "1", q.questionid), "answercount", al.size(),
				"curuseranswered", answered ? 1 : 0, "attachments", q.attachments, "questionanswers", pre,
				"questionuser", o("userid", u.userid, "nickname", u.nickname, "headimg", u.headimg, "job", u.job, "useremail", u.useremail));
	}

	JsonObject answer(A a, String me) {
		U u = users.get(a.userid);
		return o("answerid", a.answerid, "answercontent", a.answercontent, "answertime", a.answertime, "updatetime", a.updatetime, "answeruserid", a.userid,
				"answerusernick", u.nickname, "answeruserheadimg", u.headimg, "answeruserjib", u.job, "commentcount", comments("1", a.answerid),
				"upcount", count("1", a.answerid), "useract", act(me, "1", a.answerid), "isaccpet", qs.get(a.questionid).acceptanswerid == num(a.answerid) ? 1 : 0, "attachments", a.attachments);
	}

	JsonObject info(I i) {
		return o("inforid", i.inforid, "inforcategory", i.inforcategory, "title", i.title, "infodate", i.infodate, "author", i.author, "browsercount", i.browsercount,
				"inforcontenttype", i.inforcontenttype, "inforcontent", i.inforcontent);
	}

	// ---- relations ----

	/** Answers of q, the one related to the list's user first (3: theirs, 2: the one they up-voted), then the accepted, then the most up-voted. */
	List<A> previews(final Q q, final String at, final String au) {
		List<A> l = answersOf(q);
		Collections.sort(l, (x, y) -> rank(q, y, at, au) - rank(q, x, at, au));
		return l.size() > 10 ? l.subList(0, 10) : l;
	}

	int rank(Q q, A a, String at, String au) {
		boolean pin = "3".equals(at) && a.userid.equals(au) || "2".equals(at) && up(au, "1", a.answerid);
		return (pin ? 2000000 : 0) + (num(a.answerid) == q.acceptanswerid ? 1000000 : 0) + count("1", a.answerid);
	}

	List<A> answersOf(Q q) {
		List<A> l = new ArrayList<>();
		for (A a : as.values()) if (a.questionid.equals(q.questionid)) l.add(a);
		return l;
	}

	List<Q> newest(Collection<Q> c) {
		List<Q> l = new ArrayList<>(c);
		Collections.sort(l, (x, y) -> num(y.questionid) - num(x.questionid));
		return l;
	}

	int hot(Q q) { return answersOf(q).size() * 3 + count("0", q.questionid) * 2 + q.browsecount; }

	/** Number of up-votes (0) on an item. */
	int count(String qatype, String id) {
		int c = 0;
		for (Map.Entry<String, Integer> e : votes.entrySet()) if (e.getKey().endsWith("|" + qatype + "|" + id) && e.getValue() == 0) c++;
		return c;
	}

	boolean up(String u, String qatype, String id) { return Integer.valueOf(0).equals(votes.get(u + "|" + qatype + "|" + id)); }

	/** The user's vote: 0 up, 1 down, 3 none. */
	int act(String me, String qatype, String id) {
		Integer v = votes.get(me + "|" + qatype + "|" + id);
		return v == null ? 3 : v;
	}

	int comments(String qatype, String id) {
		int c = 0;
		for (Cm x : cms) if (x.qatype.equals(qatype) && x.qaid.equals(id)) c++;
		return c;
	}

	int fav(String me, String type, String id) { return favs.contains(me + "|" + type + "|" + id) ? 1 : 0; }

	int favCount(String type, String id) {
		int c = 0;
		for (String k : favs) if (k.endsWith("|" + type + "|" + id)) c++;
		return c;
	}

	int pos(String me, Cl cl) {
		Integer v = cl == null ? null : pos.get(me + "|" + cl.clipid);
		return v == null ? 0 : v;
	}

	long length(Se s, int n) {
		long t = 0;
		for (int i = 0; i < n; i++) t += s.cl.get(i).len;
		return t;
	}

	void notice(String to, String from, int type, JsonObject j) {
		if (!users.containsKey(to) || to.equals(from)) return;
		N n = new N();
		n.id = id();
		n.to = to;
		n.from = from;
		n.type = type;
		n.at = tick();
		n.j = j;
		notices.add(n);
	}

	U register(JsonObject p) {
		String e = s(p, "email").trim();
		if (e.isEmpty() || s(p, "pwd").isEmpty() || s(p, "nickname").trim().isEmpty()) throw new Fail("Please enter email, nickname and password");
		if (byEmail(e) != null) throw new Fail("This email is registered already");
		U u = new U();
		u.userid = id();
		u.useremail = e;
		u.pwd = s(p, "pwd");
		u.nickname = s(p, "nickname").trim();
		u.gender = s(p, "gender").matches("[012]") ? s(p, "gender") : "0";
		u.createtime = now();
		users.put(u.userid, u);
		return u;
	}

	U byEmail(String e) {
		for (U u : users.values()) if (u.useremail.equalsIgnoreCase(e.trim())) return u;
		return null;
	}

	String[] bound(String socialtype, String openid) {
		for (String[] b : binds) if (b[1].equals(socialtype) && b[2].equals(openid)) return b;
		return null;
	}

	/** The user named by params.userid, or the signed-in user. */
	U who(JsonObject p, String me) {
		U u = users.get(s(p, "userid").isEmpty() ? need(me) : s(p, "userid"));
		if (u == null) throw new Fail("No such user");
		return u;
	}

	String need(String me) {
		if (me == null) throw new Fail(LOGIN);
		return me;
	}

	void mine(String owner, String me) {
		if (!owner.equals(need(me))) throw new Fail("Only the author may do this");
	}

	Co co(String id) { Co c = courses.get(id); if (c == null) throw new Fail("No such course"); return c; }
	Q q(String id) { Q q = qs.get(id); if (q == null) throw new Fail("No such question"); return q; }
	A a(String id) { A a = as.get(id); if (a == null) throw new Fail("No such answer"); return a; }
	I info(String id) { I i = infos.get(id); if (i == null) throw new Fail("No such item"); return i; }

	// ---- small helpers ----

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int n(JsonObject o, String k, int def) {
		try { return Integer.parseInt(s(o, k).trim()); } catch (NumberFormatException e) { return def; }
	}

	static int num(String id) {
		try { return Integer.parseInt(id); } catch (NumberFormatException e) { return -1; }
	}

	static int size(JsonObject p) { int s = n(p, "pagesize", 10); return s > 0 ? s : 10; }

	static <T> List<T> page(List<T> l, JsonObject p) {
		int from = Math.min(l.size(), Math.max(0, n(p, "pagenum", 0)) * size(p));
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size(p))));
	}

	static <T> List<T> reversed(Collection<T> c) {
		List<T> l = new ArrayList<>(c);
		Collections.reverse(l);
		return l;
	}

	static List<JsonObject> objs(JsonObject p, String k) {
		List<JsonObject> l = new ArrayList<>();
		if (p.get(k) instanceof JsonArray) for (JsonElement e : p.getAsJsonArray(k)) if (e.isJsonObject()) l.add(e.getAsJsonObject());
		return l;
	}

	static JsonObject o(Object... kv) { return put(new JsonObject(), kv); }

	static JsonObject put(JsonObject j, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
		return j;
	}

	static JsonElement el(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(el(x)); return a; }
		return new JsonPrimitive(String.valueOf(v));
	}

	String id() { return String.valueOf(++next); }

	/** Milliseconds that grow on every call, so that "after timestamp" is exact. */
	long tick() { return last = Math.max(last + 1, System.currentTimeMillis()); }

	static String fmt(String pattern, long t) { return new SimpleDateFormat(pattern).format(new Date(t)); }

	static String now() { return fmt("yyyy-MM-dd HH:mm", System.currentTimeMillis()); }

	static boolean older(String v, String than) {
		String[] a = v.split("\\D+"), b = than.split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0, y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
			if (x != y) return x < y;
		}
		return false;
	}

	static byte[] png(int rgb) {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 32, 32);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try { ImageIO.write(img, "png", b); } catch (IOException e) { throw new UncheckedIOException(e); }
		return b.toByteArray();
	}

	/** A small clip file: an mp4 "ftyp" box, a "moov" box whose movie header ("mvhd") gives the length, and a "free" box whose size grows with it. */
	static byte[] mp4(String clipid, long seconds) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		try {
			d.writeInt(24); d.writeBytes("ftypisom"); d.writeInt(512); d.writeBytes("isommp41");
			// The mvhd box stops at its duration field, 28 bytes in all, where a standard
			// version-0 mvhd runs to 108 bytes. The moov holds no trak, so the file carries no
			// picture or sound; only a reader of the header length, such as IjkVideoView's
			// mvhdDuration, gets anything from it. A 60-second clip gets timescale 1000 and
			// duration 60000.
			d.writeInt(36); d.writeBytes("moov"); d.writeInt(28); d.writeBytes("mvhd"); d.writeInt(0); d.writeInt(0); d.writeInt(0); d.writeInt(1000); d.writeInt((int) seconds * 1000);
			byte[] free = new byte[(int) seconds * 16];
			Arrays.fill(free, (byte) clipid.hashCode());
			d.writeInt(8 + free.length); d.writeBytes("free"); d.write(free);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return b.toByteArray();
	}
}
