// Stand-in for the element server and for the web server of the applet's code base. It answers
// element requests (F=element) from a word list, in the form that ElementServer and
// ElementCache.cache read, and serves any other path as a file from the first static folder
// that holds it.
// Usage: ElementServerStub <port> <word-list folder> <static folder>...
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ElementServerStub
{
	public static void main(String[] args) throws IOException
	{
		File[] statics = new File[args.length - 2];
		for (int i = 2; i < args.length; i++)
			statics[i - 2] = new File(args[i]);
		ServerSocket server = start(Integer.parseInt(args[0]), new File(args[1]), statics);
		System.out.println("ElementServerStub on http://127.0.0.1:" + server.getLocalPort() + "/");
	}

	// A plain socket server, since the element request line may hold characters that a strict
	// URI parser refuses (a typed ESC or '"' goes out unescaped).
	static ServerSocket start(int port, File wordLists, File[] statics) throws IOException
	{
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (!server.isClosed())
			{
				try
				{
					Socket socket = server.accept();
					new Thread(() -> answer(socket, wordLists, statics)).start();
				}
				catch (IOException e)
				{
					// closed
				}
			}
		}).start();
		return server;
	}

	private static void answer(Socket socket, File wordLists, File[] statics)
	{
		try (Socket s = socket)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String request = in.readLine();
			// A connection that sends no request line, such as stubs/start's probe, is no request.
			if (request == null || request.isEmpty())
				return;
			for (String header = request; header != null && !header.isEmpty(); )
				header = in.readLine();
			String target = request.substring(request.indexOf(' ') + 1, request.lastIndexOf(' '));
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> params = parse(q < 0 ? null : target.substring(q + 1));
			String status = "200 OK";
			byte[] body;
			String type = "text/plain";
			if ("element".equals(params.get("F")))
				body = element(wordLists, params).getBytes(StandardCharsets.UTF_8);
			else
			{
				File file = null;
				for (File folder : statics)
					if (file == null && new File(folder, path).isFile())
						file = new File(folder, path);
				if (file == null)
				{
					status = "404 Not Found";
					body = ("no such file: " + path).getBytes(StandardCharsets.UTF_8);
				}
				else
				{
					body = Files.readAllBytes(file.toPath());
					type = path.endsWith(".gif") ? "image/gif" : path.endsWith(".html") ? "text/html" : type;
				}
			}
			System.out.println(request + " -> " + status);
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
		}
		catch (IOException | RuntimeException e)
		{
			System.out.println("request failed: " + e);
		}
	}

	// Splits the raw query on '&', then on the first '='; a '%' that is not followed by two hex
	// digits stays as it is.
	static Map<String, String> parse(String rawQuery)
	{
		Map<String, String> params = new HashMap<>();
		if (rawQuery == null)
			return params;
		for (String pair : rawQuery.split("&"))
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < pair.length(); i++)
			{
				char c = pair.charAt(i);
				if (c == '%' && i + 2 < pair.length() && isHex(pair.charAt(i + 1)) && isHex(pair.charAt(i + 2)))
				{
					c = (char) Integer.parseInt(pair.substring(i + 1, i + 3), 16);
					i += 2;
				}
				sb.append(c);
			}
			String s = sb.toString();
			int eq = s.indexOf('=');
			if (eq > 0)
				params.put(s.substring(0, eq), s.substring(eq + 1));
		}
		return params;
	}

	private static boolean isHex(char c)
	{
		return Character.digit(c, 16) >= 0;
	}

	// Bookmarks are positions in the list of matching words.
	static String element(File wordLists, Map<String, String> params) throws IOException
	{
		String domain = params.getOrDefault("D", "");
		File file = new File(wordLists, domain.isEmpty() ? "words.txt" : domain + ".txt");
		if (!file.isFile())
			return "error 1\n";
		Pattern query = wildcard(params.getOrDefault("Q", "*"));
		List<String> words = new ArrayList<>();
		for (String word : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			if (!word.isEmpty() && query.matcher(word).matches())
				words.add(word);

		int size = words.size();
		int n;
		int from;
		int to;
		String command = params.getOrDefault("C", "");
		String mark = params.getOrDefault("E", "");
		String cursor = "";
		String leading = "";
		try
		{
			n = Integer.parseInt(params.getOrDefault("N", ""));
			switch (command)
			{
				case "first":
					from = 0;
					to = Math.min(n, size);
					break;
				case "next":
					from = Integer.parseInt(mark);
					to = Math.min(from + n, size);
					leading = mark;
					break;
				case "last":
					to = size;
					from = Math.max(size - n, 0);
					break;
				case "prev":
					to = Integer.parseInt(mark);
					from = Math.max(to - n, 0);
					leading = mark;
					break;
				case "seek":
					int m = 0;
					while (m < size && words.get(m).compareToIgnoreCase(mark) < 0)
						m++;
					m = Math.min(m, size - 1);
					from = Math.max(m - n / 2, 0);
					to = Math.min(from + n, size);
					cursor = m >= 0 ? words.get(m) : "";
					leading = from > 0 ? Integer.toString(from) : "";
					break;
				default:
					return "error 2\n";
			}
		}
		catch (NumberFormatException e)
		{
			return "error 3\n";
		}

		// Prepended pages (last, prev) go out nearest word first, since the client inserts each
		// line at the front of its cache.
		StringBuilder reply = new StringBuilder("error 0\n" + cursor + "\n" + leading + "\n" + (to - from) + "\n");
		boolean prepend = command.equals("last") || command.equals("prev");
		for (int i = 0; i < to - from; i++)
			reply.append(words.get(prepend ? to - 1 - i : from + i)).append('\n');
		if (prepend)
			reply.append(from > 0 ? Integer.toString(from) : "").append('\n');
		else
			reply.append(to < size ? Integer.toString(to) : "").append('\n');
		return reply.toString();
	}

	// '*' matches any run of characters and '?' any one, ignoring case.
	private static Pattern wildcard(String query)
	{
		StringBuilder regex = new StringBuilder();
		for (char c : query.toCharArray())
			regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
	}
}
