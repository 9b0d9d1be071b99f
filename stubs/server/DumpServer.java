/*
 * Stand-in for the mainframe dump server, which cannot be had here: one HTTP process on this machine
 * that answers the services symdump/server and testingtools/protsym, computing every reply from a data
 * file (dumps.xml beside it) and CAVHCONF from a site file (site.properties). Changes (lock, unlock,
 * delete) last while it runs. Every reply is
 * <reply level="" message="" reason=""><command name="">Line, Data, Node, Member elements</command></reply>
 * and a request that cannot be answered gets a non-zero level and "<cmnd> Return:<level> Reason:0. <text>".
 *
 * Run: java stubs/server/DumpServer.java PORT DATAFILE SITEFILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DumpServer {
	/** The columns of an index: names and widths of the 'H' and 'D' records. */
	static final String[] COLUMNS = { "Task", "Program", "Offs", "Comp", "Date", "Time", "UserId", "Lock", "Region" };
	static final int[] WIDTHS = { 6, 9, 9, 5, 11, 9, 9, 5, 8 };
	static final HexFormat HEX = HexFormat.of().withUpperCase();

	static Element data;
	static Path site;
	static final Map<String, Session> sessions = new HashMap<>();
	static int traces;

	/** An open dump and the PROTSYM datasets that its open named, in order. */
	record Session(Element dump, List<String> protsyms) {
	}

	static class Failure extends Exception {
		final int level;

		Failure(int level, String text) {
			super(text);
			this.level = level;
		}
	}

	public static void main(String[] args) throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[1])).getDocumentElement();
		site = Path.of(args[2]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", DumpServer::handle);
		server.start();
		System.out.println("Dump server stand-in on port " + args[0] + " with " + args[1]);
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, List<String>> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] parts = pair.split("=", 2);
			params.computeIfAbsent(decode(parts[0]), key -> new ArrayList<>()).add(parts.length > 1 ? decode(parts[1]) : "");
		}
		String cmnd = first(params, "cmnd");
		Document reply;
		try {
			reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IOException(e);
		}
		Element root = (Element) reply.appendChild(reply.createElement("reply"));
		Element command = add(root, "command");
		command.setAttribute("name", cmnd);
		int level = 0;
		String message = "";
		try {
			answer(cmnd, params, command);
		} catch (Failure failure) {
			level = failure.level;
			message = failure.getMessage();
		} catch (RuntimeException e) {
			level = 16;
			message = "Bad request: " + e;
		}
		root.setAttribute("level", Integer.toString(level));
		root.setAttribute("message", level == 0 ? "" : String.format("%s Return:%d Reason:0. %s", cmnd, level, message));
		root.setAttribute("reason", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(body));
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, body.size());
		try (OutputStream out = exchange.getResponseBody()) {
			body.writeTo(out);
		}
	}

	static void answer(String cmnd, Map<String, List<String>> params, Element command) throws Failure {
		switch (cmnd) {
		case "cavh" -> {
			Properties conf = new Properties();
			try (Reader reader = Files.newBufferedReader(site)) {
				conf.load(reader);
			} catch (IOException e) {
				throw new Failure(12, "CAVHCONF could not be read.");
			}
			command.setAttribute("pintsymci", conf.getProperty("pintsymci", "N"));
			command.setAttribute("check", conf.getProperty("check", "Y"));
		}
		case "init" -> {
			List<Element> dumps = children(index(params), "dump");
			line(command, record('H', Arrays.asList(COLUMNS)));
			for (Element dump : dumps) {
				List<String> values = new ArrayList<>();
				for (String column : COLUMNS)
					values.add(dump.getAttribute(column.toLowerCase()));
				Element line = line(command, record('D', values));
				line.setAttribute("addr", String.format("%08X", dumps.indexOf(dump) + 1));
				line.setAttribute("cicstoken", dump.getAttribute("token"));
			}
		}
		case "opts" -> {
			for (Element option : children(index(params), "option"))
				line(command, option.getTextContent());
		}
		case "lock", "unlk" -> dump(params).setAttribute("lock", cmnd.equals("lock") ? "Y" : "N");
		case "dlet" -> {
			Element dump = dump(params);
			if (dump.getAttribute("lock").equals("Y"))
				throw new Failure(8, "The dump is locked.");
			dump.getParentNode().removeChild(dump);
		}
		case "open" -> {
			Element dump = dump(params);
			String uuid = UUID.randomUUID().toString();
			sessions.put(uuid, new Session(dump, params.getOrDefault("protsym", List.of())));
			command.setAttribute("uuid", uuid);
			tree(command, children(dump, "node").get(0));
		}
		case "term" -> {
			if (sessions.remove(first(params, "uuid")) == null)
				throw new Failure(8, "No such session.");
		}
		case "disp" -> {
			Session session = session(params);
			report(session, node(session, first(params, "disp")), params, command);
		}
		case "dump" -> dump(session(params), params, command);
		case "ctrc" -> {
			Session session = session(params);
			Element node = node(session, first(params, "disp"));
			if (!node.getAttribute("title").equals("Trace") || !"enqueue".equals(first(params, "enqu")))
				throw new Failure(8, "Only a trace can be enqueued.");
			line(command, String.format("Trace of dump %s enqueued as TRC%05d, %d entries.", session.dump().getAttribute("token"),
					++traces, children(node, "line").size()));
		}
		case "vald" -> {
			for (String dsn : params.getOrDefault("dsn", List.of()))
				if (find("protsym", "name", dsn) != null)
					line(command, dsn);
		}
		case "info" -> {
			for (String dsn : params.getOrDefault("dsn", List.of())) {
				Element member = member(dsn, first(params, "name"));
				if (member != null) {
					Element found = add(command, "Member");
					found.setAttribute("dsn", dsn);
					for (String attribute : new String[] { "name", "time", "lang" })
						found.setAttribute(attribute, member.getAttribute(attribute));
				}
			}
			if (command.getFirstChild() == null)
				throw new Failure(8, "Member " + first(params, "name") + " not found.");
		}
		case "list" -> {
			Element member = member(first(params, "dsn"), first(params, "name"));
			if (member == null)
				throw new Failure(8, "Member " + first(params, "name") + " not found in " + first(params, "dsn") + ".");
			command.setAttribute("lang", member.getAttribute("lang"));
			for (String text : children(member, "listing").get(0).getTextContent().strip().split("\n"))
				line(command, text);
			line(command, "");
			line(command, "DATA MAP");
			line(command, "  STMT  NAME                           LENGTH");
			for (Element variable : children(member, "var"))
				line(command, String.format("%6s  %-30s %6s", variable.getAttribute("stmt"), variable.getAttribute("name"), variable.getAttribute("length")));
		}
		default -> throw new Failure(16, "Unknown command.");
		}
	}

	/** A node's report: its lines; a SOURCE node's program and listing; or its storage formatted. */
	static void report(Session session, Element node, Map<String, List<String>> params, Element command) throws Failure {
		String program = node.getAttribute("program");
		if (node.getAttribute("title").equals("Trace") && !"enqueue".equals(first(params, "enqu")))
			throw new Failure(8, "A trace is displayed only when enqueued.");
		if (!program.isEmpty()) {
			String compiled = node.getAttribute("compiled");
			String dsn = "NOT FOUND";
			Element member = null;
			for (String protsym : session.protsyms()) {
				member = member(protsym, program);
				if (member != null) {
					dsn = protsym;
					break;
				}
			}
			line(command, String.format("Program: %-8s  Offset: %s", program, node.getAttribute("offset")));
			line(command, String.format("Compiled: %s  PROTSYM: %-44s", compiled, dsn));
			if (member != null && !compiled.equals("unknown") && !member.getAttribute("time").equals(
					compiled.substring(6, 10) + "/" + compiled.substring(0, 5) + " " + compiled.substring(11).replace('.', ':')))
				line(command, "NO MATCH BETWEEN LISTING TIME AND DATE");
		} else if (!children(node, "line").isEmpty()) {
			for (Element line : children(node, "line"))
				line(command, line.getTextContent());
		} else if (node.hasAttribute("at")) {
			long at = Long.parseUnsignedLong(node.getAttribute("at"), 16);
			byte[] bytes = storage(session, at, Integer.parseInt(node.getAttribute("length")));
			line(command, String.format("%s at %08X, %d bytes", node.getAttribute("title"), at, bytes.length));
			for (int i = 0; i < bytes.length; i += 16)
				line(command, String.format("  +%04X  %s", i, HEX.formatHex(bytes, i, Math.min(i + 16, bytes.length))));
		} else {
			throw new Failure(8, "Unable to load the specified block.");
		}
	}

	/** Storage of a node, of an address and length, or of a program's variable, 32 bytes a Data element. */
	static void dump(Session session, Map<String, List<String>> params, Element command) throws Failure {
		long at;
		int length;
		String type = first(params, "type");
		if ("addr".equals(type)) {
			at = Long.parseUnsignedLong(first(params, "addr"), 16);
			length = Integer.parseInt(first(params, "length"));
		} else if ("var".equals(type)) {
			Element source = node(session, Integer.toString(Integer.parseInt(first(params, "disp"))));
			String program = first(params, "program");
			Element variable = null;
			for (String protsym : program.equals(source.getAttribute("program")) ? session.protsyms() : List.<String>of()) {
				Element member = member(protsym, program);
				if (member != null && variable == null)
					variable = find(member, "var", "name", first(params, "var"));
			}
			if (variable == null)
				throw new Failure(8, String.format("Variable %s of %s not found.", first(params, "var"), program));
			at = Long.parseUnsignedLong(source.getAttribute("wsa"), 16) + Integer.parseInt(variable.getAttribute("offset"));
			length = Integer.parseInt(first(params, "length"));
		} else {
			Element node = node(session, first(params, "dump"));
			if (!node.hasAttribute("at"))
				throw new Failure(8, "Unable to load the specified block.");
			at = Long.parseUnsignedLong(node.getAttribute("at"), 16);
			length = Integer.parseInt(node.getAttribute("length"));
		}
		byte[] bytes = storage(session, at, length);
		for (int i = 0; i < bytes.length; i += 32) {
			Element line = add(command, "Data");
			line.setAttribute("MFAddress", String.format("%016X", at + i));
			line.setAttribute("Data", HEX.formatHex(bytes, i, Math.min(i + 32, bytes.length)));
		}
	}

	static byte[] storage(Session session, long at, int length) throws Failure {
		for (Element block : children(session.dump(), "storage")) {
			long start = Long.parseUnsignedLong(block.getAttribute("at"), 16);
			byte[] bytes = HEX.parseHex(block.getTextContent().replaceAll("\\s", ""));
			if (start <= at && at + length <= start + bytes.length)
				return Arrays.copyOfRange(bytes, (int) (at - start), (int) (at - start) + length);
		}
		throw new Failure(8, String.format("Storage at %X, %d bytes, is not in the dump.", at, length));
	}

	/** The dump's node and its children as Node elements. */
	static void tree(Element parent, Element node) {
		Element copy = add(parent, "Node");
		copy.setAttribute("addr", node.getAttribute("key"));
		copy.setAttribute("title", node.getAttribute("title"));
		copy.setAttribute("misc", "");
		for (Element child : children(node, "node"))
			tree(copy, child);
	}

	static String record(char type, List<String> values) {
		StringBuilder record = new StringBuilder().append(type);
		for (int i = 0; i < COLUMNS.length; i++)
			record.append(String.format("%-" + WIDTHS[i] + "s", values.get(i)));
		return record.toString();
	}

	static Element index(Map<String, List<String>> params) throws Failure {
		Element index = find("index", "name", first(params, "indx"));
		if (index == null)
			throw new Failure(8, "Index " + first(params, "indx") + " not found.");
		return index;
	}

	static Element dump(Map<String, List<String>> params) throws Failure {
		Element dump = find("dump", "token", first(params, "cicstoken"));
		if (dump == null)
			throw new Failure(8, "Dump " + first(params, "cicstoken") + " not found.");
		return dump;
	}

	static Session session(Map<String, List<String>> params) throws Failure {
		Session session = sessions.get(first(params, "uuid"));
		if (session == null)
			throw new Failure(12, "No such session; open the dump.");
		return session;
	}

	static Element node(Session session, String key) throws Failure {
		Element node = find(session.dump(), "node", "key", key);
		if (node == null)
			throw new Failure(8, "Node " + key + " not found.");
		return node;
	}

	static Element member(String protsym, String name) {
		Element dataset = find("protsym", "name", protsym);
		return dataset == null ? null : find(dataset, "member", "name", name);
	}

	static Element find(String tag, String attribute, String value) {
		return find(data, tag, attribute, value);
	}

	static Element find(Element parent, String tag, String attribute, String value) {
		NodeList elements = parent.getElementsByTagName(tag);
		for (int i = 0; i < elements.getLength(); i++)
			if (((Element) elements.item(i)).getAttribute(attribute).equals(value))
				return (Element) elements.item(i);
		return null;
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> children = new ArrayList<>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && child.getNodeName().equals(tag))
				children.add((Element) child);
		return children;
	}

	static Element add(Element parent, String tag) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(tag));
	}

	static Element line(Element command, String text) {
		Element line = add(command, "Line");
		line.setAttribute("str", text);
		return line;
	}

	static String first(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
