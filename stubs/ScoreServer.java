// Stand-in for the game's world score server, not the real one: java stubs/ScoreServer.java PORT [FILE]
// keeps (game, name, score) rows in memory, starting from FILE (one "name score" a line, for every game).
// GET /backend/globalhighscore1.asp?game=G lists G's best 10 as "name score~~" each, then "{" and the count;
// GET /backend/submithighscore1.asp?game=G&name=N&score=S adds a row and answers OK.
// Text goes both ways as ISO-8859-1, one byte a character, as the game reads and sends it.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer
{
	private static final List<String[]> rows = new ArrayList<>();

	public static void main(String[] args) throws Exception
	{
		if (args.length > 1)
		{
			for (String line : Files.readAllLines(Paths.get(args[1])))
			{
				int split = line.lastIndexOf(' ');
				if (split > 0)
				{
					rows.add(new String[] {"*", line.substring(0, split), line.substring(split + 1).trim()});
				}
			}
		}

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/backend/", ScoreServer::handle);
		server.start();
	}

	private static synchronized void handle(HttpExchange exchange) throws java.io.IOException
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null) ? new String[0] : raw.split("&"))
		{
			int split = pair.indexOf('=');
			if (split > 0)
			{
				query.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "ISO-8859-1"));
			}
		}

		String game = query.getOrDefault("game", ""), answer;
		int status = 200;
		if (exchange.getRequestURI().getPath().endsWith("/globalhighscore1.asp"))
		{
			List<String[]> best = new ArrayList<>();
			for (String[] row : rows)
			{
				if (row[0].equals("*") || row[0].equals(game))
				{
					best.add(row);
				}
			}
			best.sort((a, b) -> Long.compare(Long.parseLong(b[2]), Long.parseLong(a[2])));
			StringBuilder text = new StringBuilder();
			int count = Math.min(10, best.size());
			for (int i = 0; i < count; i++)
			{
				text.append(best.get(i)[1]).append(' ').append(best.get(i)[2]).append("~~");
			}
			answer = text.append('{').append(count).toString();
		}
		else if (exchange.getRequestURI().getPath().endsWith("/submithighscore1.asp") && query.containsKey("name")
			&& query.getOrDefault("score", "").matches("\\d{1,9}"))
		{
			rows.add(new String[] {game, query.get("name"), query.get("score")});
			answer = "OK";
		}
		else
		{
			status = 400;
			answer = "bad request";
		}

		byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
