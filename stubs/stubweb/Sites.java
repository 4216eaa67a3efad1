// Answers of the remote sites the app reads (TMDB's API and images, cuevana3, pelishouse, tucineclasico, pelisgratis, entrepeliculasyseries, seriesflix, animeflv, torrentio, opensubtitles, channel and radio hosts), computed from sites.json.
package stubweb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Each site answers in the shape the app's parsing code reads; paths a site doesn't have answer 404.
 * An image path (logos, posters, covers, episode stills) answers a small image of its own colour.
 */
final class Sites {

    static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Answer(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Answer NOT_FOUND = new Answer(404, "text/plain; charset=utf-8", "No encontrado");
    private static final int TMDB_PAGE = 20;
    private static final String[] MOVIE_PAGE = {"srt", "mp4"};
    private static final String[] EPISODE_PAGE = {"srt", "mp4"};
    private static final String[] ANIME_PAGE = {"vtt", "m3u8"};

    private final JSONArray movies;
    private final JSONArray series;
    private final JSONArray anime;
    private final JSONArray channels;
    private final JSONArray radios;
    /** Media key (as in /media/KEY.mp4, /live/KEY/index.m3u8, /subs/KEY.srt) to the title its subtitles show. */
    private final Map<String, String> media = new HashMap<>();

    Sites(JSONObject data) throws JSONException {
        movies = data.getJSONArray("movies");
        series = data.getJSONArray("series");
        anime = data.getJSONArray("anime");
        channels = data.getJSONArray("channels");
        radios = data.getJSONArray("radios");
        for (int i = 0; i < movies.length(); i++) {
            media.put(slug(movies.getJSONObject(i).getString("title")), movies.getJSONObject(i).getString("title"));
        }
        for (int i = 0; i < series.length(); i++) {
            JSONObject serie = series.getJSONObject(i);
            JSONArray seasons = serie.getJSONArray("seasons");
            for (int s = 1; s <= seasons.length(); s++) {
                for (int e = 1; e <= seasons.getJSONArray(s - 1).length(); e++) {
                    media.put(slug(serie.getString("name")) + "-" + s + "x" + e, serie.getString("name") + " " + s + "x" + e);
                }
            }
        }
        for (int i = 0; i < anime.length(); i++) {
            JSONObject show = anime.getJSONObject(i);
            for (int n = 1; n <= show.getInt("episodes"); n++) {
                media.put(slug(show.getString("title")) + "-" + n, show.getString("title") + " " + n);
            }
        }
        for (int i = 0; i < channels.length(); i++) {
            media.put(channels.getJSONObject(i).getString("key"), channels.getJSONObject(i).getString("name"));
        }
    }

    Answer answer(String method, String host, String path, Map<String, String> query, byte[] body) throws JSONException {
        // Any .png, .jpg or .jpeg path on any host answers 200 with a PNG, whether or not an item
        // has that image. Even a .jpg path is labelled image/png. The real hosts serve only the
        // images they hold, with the type of each file.
        if (path.matches(".+\\.(png|jpe?g)")) {
            return new Answer(200, "image/png", image(host + path));
        }
        Answer answer;
        switch (host) {
            case "api.themoviedb.org":
                return tmdb(path, query);
            case "cuevana3.io":
                answer = cuevana(path, query);
                break;
            case "pelishouse.com":
            case "online.tucineclasico.es":
            case "pelisgratis.nu":
                answer = movieSite(host, path, query);
                break;
            case "entrepeliculasyseries.com":
                answer = entrepeliculas(path, query);
                break;
            case "seriesflix.to":
                answer = seriesflix(path, query);
                break;
            case "www3.animeflv.net":
                answer = animeflv(path, query);
                break;
            case "torrentio.strem.fun":
                return torrentio(path);
            case "rest.opensubtitles.org":
                return subtitleSearch(path);
            case "dl.opensubtitles.org":
                return subtitleFile(path);
            case "channels.example":
                answer = channel(method, path, body);
                break;
            case "radio.example":
                return radio(path);
            default:
                return NOT_FOUND;
        }
        return answer != null ? answer : media(path);
    }

    // ---- api.themoviedb.org

    private Answer tmdb(String path, Map<String, String> query) throws JSONException {
        // The api_key and language query parameters are ignored here. TMDB answers 401 to a
        // request without a valid key, and it uses the language parameter to localise titles and
        // overviews.
        Matcher m;
        if ((m = match("/3/(movie|tv)/popular", path)) != null) {
            boolean tv = m.group(1).equals("tv");
            JSONArray all = new JSONArray();
            for (int i = 0; i < (tv ? series : movies).length(); i++) {
                all.put(tmdbItem((tv ? series : movies).getJSONObject(i), false));
            }
            return tmdbPage(all, query);
        }
        if ((m = match("/3/search/(movie|tv)", path)) != null) {
            boolean tv = m.group(1).equals("tv");
            String words = fold(query.getOrDefault("query", ""));
            String year = query.getOrDefault(tv ? "first_air_date_year" : "primary_release_year", "").trim();
            JSONArray hits = new JSONArray();
            for (int i = 0; i < (tv ? series : movies).length() && !words.isEmpty(); i++) {
                JSONObject item = (tv ? series : movies).getJSONObject(i);
                if (fold(item.getString(tv ? "name" : "title")).contains(words)
                        && item.getString(tv ? "first_air_date" : "release_date").startsWith(year)) {
                    hits.put(tmdbItem(item, false));
                }
            }
            return tmdbPage(hits, query);
        }
        if ((m = match("/3/movie/(\\d+)", path)) != null) {
            JSONObject movie = byId(movies, m.group(1));
            return movie == null ? tmdbMissing() : json(tmdbItem(movie, true));
        }
        if ((m = match("/3/tv/(\\d+)/season/(\\d+)/episode/(\\d+)", path)) != null) {
            JSONObject serie = byId(series, m.group(1));
            JSONObject episode = serie == null ? null : episode(serie, m.group(2), m.group(3));
            if (episode == null) {
                return tmdbMissing();
            }
            int s = Integer.parseInt(m.group(2));
            int e = Integer.parseInt(m.group(3));
            // The episode id is computed from the series id, season and episode. For example,
            // series 1399 episode 1x3 gives 1399103. TMDB instead gives each episode an id of its
            // own that follows no such pattern.
            return json(new JSONObject()
                    .put("id", serie.getInt("id") * 1000 + s * 100 + e)
                    .put("name", episode.getString("name"))
                    .put("overview", episode.getString("overview"))
                    .put("season_number", s)
                    .put("episode_number", e)
                    .put("still_path", "/" + slug(serie.getString("name")) + "-" + s + "x" + e + ".jpg"));
        }
        return tmdbMissing();
    }

    /** The TMDB fields of a data item: lists leave out imdb_id, as TMDB's lists do. */
    private static JSONObject tmdbItem(JSONObject item, boolean details) throws JSONException {
        List<String> names = new ArrayList<>();
        for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!Arrays.asList("sites", "seasons", "sub_encoding").contains(key) && (details || !key.equals("imdb_id"))) {
                names.add(key);
            }
        }
        return new JSONObject(item, names.toArray(new String[0]));
    }

    private static Answer tmdbPage(JSONArray all, Map<String, String> query) throws JSONException {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        // Only pages below 1 are refused here. TMDB also refuses pages above 500. A page past the
        // end here just gives an empty results list.
        if (page < 1) {
            return new Answer(422, "application/json; charset=utf-8",
                    "{\"success\":false,\"status_code\":22,\"status_message\":\"Invalid page.\"}");
        }
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * TMDB_PAGE; i < Math.min(all.length(), page * TMDB_PAGE); i++) {
            results.put(all.get(i));
        }
        return json(new JSONObject().put("page", page).put("results", results)
                .put("total_pages", (all.length() + TMDB_PAGE - 1) / TMDB_PAGE).put("total_results", all.length()));
    }

    private static Answer tmdbMissing() {
        return new Answer(404, "application/json; charset=utf-8",
                "{\"success\":false,\"status_code\":34,\"status_message\":\"The resource you requested could not be found.\"}");
    }

    // ---- movie and series sites: search pages, item pages, episode lists, episode pages

    private Answer cuevana(String path, Map<String, String> query) throws JSONException {
        Matcher m;
        if (path.equals("/") && query.containsKey("s")) {
            // Unquoted, minified markup; results come before the "PELICULAS DESTACADAS" heading.
            StringBuilder page = head("Resultados de búsqueda").append("<ul class=MovieList>\n");
            for (JSONObject movie : carried(movies, "cuevana3.io", "title", query.get("s"))) {
                cuevanaEntry(page, movie.getInt("id") + "/" + slug(movie.getString("title")), movie.getString("title"),
                        movie.getString("release_date"), movie.getString("overview"));
            }
            for (JSONObject serie : carried(series, "cuevana3.io", "name", query.get("s"))) {
                cuevanaEntry(page, "serie/" + slug(serie.getString("name")), serie.getString("name"),
                        serie.getString("first_air_date"), serie.getString("overview"));
            }
            return html(page.append("</ul>\n<section><h2 class=Title>PELICULAS DESTACADAS</h2></section>\n</body></html>"));
        }
        if ((m = match("/(\\d+)/([a-z0-9-]+)", path)) != null) {
            JSONObject movie = find(movies, "cuevana3.io", "title", m.group(2));
            return movie == null || !String.valueOf(movie.getInt("id")).equals(m.group(1)) ? null : moviePage("cuevana3.io", movie);
        }
        if ((m = match("/serie/([a-z0-9-]+)", path)) != null) {
            JSONObject serie = find(series, "cuevana3.io", "name", m.group(1));
            if (serie == null) {
                return null;
            }
            StringBuilder page = head(serie.getString("name")).append("<h1 class=Title>").append(serie.getString("name"))
                    .append("</h1><div class=Description><p>").append(serie.getString("overview")).append("</p></div>\n<ul class=all-episodes>\n");
            JSONArray seasons = serie.getJSONArray("seasons");
            for (int s = 1; s <= seasons.length(); s++) {
                for (int e = 1; e <= seasons.getJSONArray(s - 1).length(); e++) {
                    page.append("<li class=TPostMv><article><a href=https://cuevana3.io/episodio/").append(m.group(1)).append('-').append(s).append('x').append(e)
                            .append("><span class=Year>").append(s).append('x').append(e).append("</span><i class=\"fa-play\"></i><h2 class=\"Title\">")
                            .append(seasons.getJSONArray(s - 1).getJSONObject(e - 1).getString("name")).append("</h2></a></article></li>\n");
                }
            }
            return html(page.append("</ul>\n<section><h2 class=Title>ÚLTIMOS EPISODIOS</h2></section>\n</body></html>"));
        }
        if ((m = match("/episodio/([a-z0-9-]+)-(\\d+)x(\\d+)", path)) != null) {
            return episodePage("cuevana3.io", m.group(1), m.group(2), m.group(3));
        }
        return null;
    }

    private static void cuevanaEntry(StringBuilder page, String path, String title, String date, String overview) {
        String year = date.substring(0, 4);
        String slug = path.substring(path.indexOf('/') + 1);
        page.append("<li class=TPostMv><article><a href=https://cuevana3.io/").append(path)
                .append("><div class=Image><span class=Year>").append(year).append("</span><figure class=Objf><img data-src=https://cuevana3.io/img/")
                .append(slug).append(".jpg class=\"lazy\" alt=").append(slug).append("></figure></div><h2 class=\"Title\">").append(title)
                .append(" (").append(year).append(")</h2> </a><div class=Description>").append(overview).append("</div></article></li>\n");
    }

    /** pelishouse.com, online.tucineclasico.es and pelisgratis.nu: a search page and one page per movie. */
    private Answer movieSite(String host, String path, Map<String, String> query) throws JSONException {
        String base = "https://" + host;
        if (path.equals("/") && query.containsKey("s")) {
            StringBuilder page = head("Buscar: " + query.get("s"));
            for (JSONObject movie : carried(movies, host, "title", query.get("s"))) {
                String title = movie.getString("title");
                String slug = slug(title);
                String year = movie.getString("release_date").substring(0, 4);
                if (host.equals("pelishouse.com")) {
                    page.append("<article class=\"item movies\"><div class=\"poster post-2\"><a href=\"").append(base).append("/movies/").append(slug)
                            .append("/\"><img src=\"").append(base).append("/img/").append(slug).append(".jpg\" alt=\"").append(title).append(" (").append(year)
                            .append(")\"></a></div><div class=\"data\"><span class=\"year\">").append(year).append("</span></div></article>\n");
                } else if (host.equals("online.tucineclasico.es")) {
                    page.append("<article class=\"item movies\"><div class=\"poster post-2\"><a href=\"").append(base).append("/peliculas/").append(slug)
                            .append("/\"><img src=\"").append(base).append("/img/").append(slug).append(".jpg\" alt=\"").append(title)
                            .append("\" /><span class=\"quality\">HD</span></a></div><div class=\"data\"><span class=\"year\">").append(year)
                            .append("</span> </div></article>\n");
                } else {
                    page.append("<div class=\"item-content\"><a href=\"").append(base).append('/').append(slug).append("/\" title=\"").append(title)
                            .append("\"><figure><img src=\"").append(base).append("/img/").append(slug).append(".jpg\" alt=\"").append(title)
                            .append("\"></figure></a><h2>").append(title).append("</h2></div>\n");
                }
            }
            return html(page.append("</body></html>"));
        }
        String prefix = host.equals("pelishouse.com") ? "/movies" : host.equals("online.tucineclasico.es") ? "/peliculas" : "";
        Matcher m = match(prefix + "/([a-z0-9-]+)/?", path);
        JSONObject movie = m == null ? null : find(movies, host, "title", m.group(1));
        return movie == null ? null : moviePage(host, movie);
    }

    private Answer entrepeliculas(String path, Map<String, String> query) throws JSONException {
        String base = "https://entrepeliculasyseries.com";
        Matcher m;
        if (path.equals("/") && query.containsKey("s")) {
            StringBuilder page = head("Buscar: " + query.get("s"));
            for (JSONObject serie : carried(series, "entrepeliculasyseries.com", "name", query.get("s"))) {
                String slug = slug(serie.getString("name"));
                page.append("<div class=\"publications-content\"><a href=\"").append(base).append("/serie/").append(slug).append("/\"><img src=\"")
                        .append(base).append("/img/").append(slug).append(".jpg\" class=\"img-fluid\"></a><h3>").append(serie.getString("name"))
                        .append("</h3></div>\n");
            }
            return html(page.append("</body></html>"));
        }
        if ((m = match("/serie/([a-z0-9-]+)/?", path)) != null) {
            JSONObject serie = find(series, "entrepeliculasyseries.com", "name", m.group(1));
            if (serie == null) {
                return null;
            }
            StringBuilder page = head(serie.getString("name")).append("<h1>").append(serie.getString("name")).append("</h1><ul class=\"episodios\">\n");
            JSONArray seasons = serie.getJSONArray("seasons");
            for (int s = 1; s <= seasons.length(); s++) {
                for (int e = 1; e <= seasons.getJSONArray(s - 1).length(); e++) {
                    page.append("<li><a href=\"").append(base).append("/episodio/").append(m.group(1)).append("-temporada-").append(s).append("-capitulo-")
                            .append(e).append("/\"><span>").append(s).append('x').append(e).append("</span> ")
                            .append(seasons.getJSONArray(s - 1).getJSONObject(e - 1).getString("name")).append("</a></li>\n");
                }
            }
            return html(page.append("</ul></body></html>"));
        }
        if ((m = match("/episodio/([a-z0-9-]+)-temporada-(\\d+)-capitulo-(\\d+)/?", path)) != null) {
            return episodePage("entrepeliculasyseries.com", m.group(1), m.group(2), m.group(3));
        }
        return null;
    }

    private Answer seriesflix(String path, Map<String, String> query) throws JSONException {
        String base = "https://seriesflix.to";
        Matcher m;
        if (path.equals("/") && query.containsKey("s")) {
            StringBuilder page = head("Buscar: " + query.get("s"));
            for (JSONObject serie : carried(series, "seriesflix.to", "name", query.get("s"))) {
                String slug = slug(serie.getString("name"));
                page.append("<article class=\"TPost B\"><a href=\"").append(base).append("/series/").append(slug)
                        .append("/\"><div class=\"Image\"><figure class=\"Objf\"><img data-src=\"").append(base).append("/wp-content/uploads/").append(slug)
                        .append(".jpg\" data-pagespeed-no-transform alt=\"").append(serie.getString("name")).append("\"></figure></div><h2 class=\"Title\">")
                        .append(serie.getString("name")).append("</h2></a></article>\n");
            }
            return html(page.append("</body></html>"));
        }
        if ((m = match("/series/([a-z0-9-]+)/?", path)) != null) {
            JSONObject serie = find(series, "seriesflix.to", "name", m.group(1));
            if (serie == null) {
                return null;
            }
            StringBuilder page = head(serie.getString("name")).append("<h1>").append(serie.getString("name")).append("</h1>\n");
            for (int s = 1; s <= serie.getJSONArray("seasons").length(); s++) {
                page.append("<div class=\"Title AA-Season\"><a href=\"").append(base).append("/temporada/").append(m.group(1)).append('-').append(s)
                        .append("/\"><span>Temporada ").append(s).append("</span></a></div>\n");
            }
            return html(page.append("</body></html>"));
        }
        if ((m = match("/temporada/([a-z0-9-]+)-(\\d+)/?", path)) != null) {
            JSONObject serie = find(series, "seriesflix.to", "name", m.group(1));
            int s = Integer.parseInt(m.group(2));
            if (serie == null || s < 1 || s > serie.getJSONArray("seasons").length()) {
                return null;
            }
            StringBuilder page = head(serie.getString("name") + " Temporada " + s).append("<table><tbody>\n");
            JSONArray episodes = serie.getJSONArray("seasons").getJSONArray(s - 1);
            for (int e = 1; e <= episodes.length(); e++) {
                page.append("<tr><td><span class=\"Num\">").append(e).append("</span></td><td class=\"MvTbTtl\"><a href=\"").append(base)
                        .append("/episodio/").append(m.group(1)).append('-').append(s).append('x').append(e).append("/\">Episodio ").append(e)
                        .append("</a><span>").append(episodes.getJSONObject(e - 1).getString("name")).append("</span></td></tr>\n");
            }
            return html(page.append("</tbody></table></body></html>"));
        }
        if ((m = match("/episodio/([a-z0-9-]+)-(\\d+)x(\\d+)/?", path)) != null) {
            return episodePage("seriesflix.to", m.group(1), m.group(2), m.group(3));
        }
        return null;
    }

    private Answer moviePage(String host, JSONObject movie) throws JSONException {
        String year = movie.getString("release_date").substring(0, 4);
        return html(videoPage(host, slug(movie.getString("title")), movie.getString("title"),
                "<p><time datetime=\"" + year + "\"><i class=\"fa-calendar\"></i> " + year + "</time></p><p>" + movie.getString("overview") + "</p>",
                MOVIE_PAGE));
    }

    private Answer episodePage(String host, String slug, String s, String e) throws JSONException {
        JSONObject serie = find(series, host, "name", slug);
        JSONObject episode = serie == null ? null : episode(serie, s, e);
        if (episode == null) {
            return null;
        }
        String key = slug + "-" + Integer.parseInt(s) + "x" + Integer.parseInt(e);
        return html(videoPage(host, key, serie.getString("name") + " " + s + "x" + e,
                "<h2>" + episode.getString("name") + "</h2><p>" + episode.getString("overview") + "</p>", EPISODE_PAGE));
    }

    // ---- www3.animeflv.net

    private Answer animeflv(String path, Map<String, String> query) throws JSONException {
        Matcher m;
        if (path.equals("/browse")) {
            List<JSONObject> shows = carried(anime, null, "title", query.getOrDefault("q", ""));
            if ("updated".equals(query.get("order"))) {
                shows.sort((a, b) -> b.optString("updated").compareTo(a.optString("updated")));
            }
            StringBuilder page = head("Directorio de Anime").append("<ul class=\"ListAnimes\">\n");
            for (JSONObject show : shows) {
                page.append("<li><article class=\"Anime alt B\"><a href=\"/anime/").append(slug(show.getString("title")))
                        .append("\"><div class=\"Image fa-play-circle\"><figure><img src=\"https://www3.animeflv.net/uploads/animes/covers/")
                        .append(show.getInt("id")).append(".jpg\"></figure></div><span class=\"Type ").append(slug(show.getString("type"))).append("\">")
                        .append(show.getString("type")).append("</span><h3 class=\"Title\">").append(show.getString("title")).append("</h3></a></article></li>\n");
            }
            return html(page.append("</ul></body></html>"));
        }
        if ((m = match("/anime/([a-z0-9-]+)", path)) != null) {
            JSONObject show = find(anime, null, "title", m.group(1));
            if (show == null) {
                return null;
            }
            int id = show.getInt("id");
            JSONArray episodes = new JSONArray();
            for (int n = show.getInt("episodes"); n >= 1; n--) {
                episodes.put(new JSONArray().put(n).put(id * 1000 + n));
            }
            JSONArray info = new JSONArray().put(String.valueOf(id)).put(show.getString("title")).put(m.group(1));
            return html(head(show.getString("title"))
                    .append("<div class=\"Bg\" style=\"background-image:url(/uploads/animes/banners/").append(id).append(".jpg)\"></div>\n")
                    .append("<div class=\"AnimeCover\"><div class=\"Image\"><figure><img src=\"/uploads/animes/covers/").append(id).append(".jpg\" alt=\"")
                    .append(show.getString("title")).append("\"></figure></div></div>\n<h1 class=\"Title\">").append(show.getString("title"))
                    .append("</h1><span class=\"Type ").append(slug(show.getString("type"))).append("\">").append(show.getString("type")).append("</span>\n")
                    .append("<div class=\"Description\"><p>").append(show.getString("synopsis")).append("</p></div>\n")
                    .append("<script>var anime_info = ").append(info).append(";\nvar episodes = ").append(episodes).append(";\nvar last_see = 0;</script>\n")
                    .append("</body></html>"));
        }
        if ((m = match("/ver/([a-z0-9-]+)-(\\d+)", path)) != null) {
            JSONObject show = find(anime, null, "title", m.group(1));
            int n = Integer.parseInt(m.group(2));
            if (show == null || n < 1 || n > show.getInt("episodes")) {
                return null;
            }
            return html(videoPage("www3.animeflv.net", m.group(1) + "-" + n, show.getString("title") + " Episodio " + n, "", ANIME_PAGE));
        }
        return null;
    }

    // ---- torrentio.strem.fun, rest.opensubtitles.org, dl.opensubtitles.org

    private Answer torrentio(String path) throws JSONException {
        Matcher m = match("/stream/movie/(tt\\d+)\\.json", path);
        JSONObject movie = m == null ? null : byImdb(m.group(1).substring(2));
        if (movie == null) {
            return NOT_FOUND;
        }
        String release = release(movie);
        JSONArray streams = new JSONArray();
        // Every movie always gets exactly these two streams. Each infoHash is the SHA-1 of the
        // release name and quality, so it names no real torrent, unlike the hashes the real
        // service lists.
        for (String quality : new String[]{"1080p.BluRay.x265.MKV", "720p.WEBRip.x264.MP4"}) {
            streams.put(new JSONObject().put("name", "Torrentio\n" + quality.substring(0, quality.indexOf('.')))
                    .put("title", release + "." + quality).put("infoHash", hex(digest("SHA-1", (release + quality).getBytes(StandardCharsets.UTF_8)))));
        }
        return json(new JSONObject().put("streams", streams));
    }

    private Answer subtitleSearch(String path) throws JSONException {
        Matcher m = match("/search/imdbid-(\\d+)/sublanguageid-(\\w+)", path);
        if (m == null) {
            return NOT_FOUND;
        }
        JSONObject movie = byImdb(m.group(1));
        JSONArray found = new JSONArray();
        // Only Spanish finds anything, and then only one file. The file id is the movie's IMDb
        // number without leading zeros, which subtitleFile matches back to the movie. The real
        // search returns the service's own file ids and any number of results per language.
        if (movie != null && m.group(2).equals("spa")) {
            String id = String.valueOf(Long.parseLong(movie.getString("imdb_id").substring(2)));
            found.put(new JSONObject().put("IDSubtitleFile", id).put("IDMovieImdb", id).put("SubLanguageID", "spa").put("SubFormat", "srt")
                    .put("SubFileName", release(movie) + ".srt").put("SubEncoding", movie.getString("sub_encoding")));
        }
        return json(found);
    }

    private Answer subtitleFile(String path) throws JSONException {
        Matcher m = match("/\\w+/download/file/(\\d+)", path);
        JSONObject movie = m == null ? null : byImdb(m.group(1));
        if (movie == null) {
            return NOT_FOUND;
        }
        Charset charset = movie.getString("sub_encoding").equals("UTF-8") ? StandardCharsets.UTF_8 : Charset.forName("windows-1252");
        return new Answer(200, "application/x-subrip", subtitles("srt", movie.getString("title")).getBytes(charset));
    }

    // ---- channels.example, radio.example

    private Answer channel(String method, String path, byte[] body) throws JSONException {
        if (path.equals("/licencia")) {
            return method.equals("POST")
                    ? new Answer(200, "application/octet-stream", Arrays.copyOf(digest("SHA-256", body), 16))
                    : new Answer(405, "text/plain; charset=utf-8", "Solo POST");
        }
        Matcher m = match("/(descriptor|pagina|telerium|embed|dash)/([a-z]+)(\\.json|\\.html|\\.js|\\.mpd|)", path);
        JSONObject channel = m == null ? null : byKey(channels, m.group(2));
        if (channel == null) {
            return null;
        }
        String key = channel.getString("key");
        switch (m.group(1) + m.group(3)) {
            case "descriptor.json":
                return channel.has("descriptor") ? json(channel.getJSONObject("descriptor")) : null;
            case "pagina.html":
                if (!channel.has("page")) {
                    return null;
                }
                JSONArray items = channel.getJSONArray("page");
                String[] names = new String[items.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = items.getString(i);
                }
                return html(videoPage("channels.example", key, channel.getString("name"), "", names));
            case "telerium.js":
                return new Answer(200, "application/javascript; charset=utf-8", "var canal = \"" + channel.getString("name") + "\";\n");
            case "embed":
                return html(head(channel.getString("name")).append("<p>").append(channel.getString("name")).append("</p></body></html>"));
            case "dash.mpd":
                return channel.getString("link").contains("channels.example" + path) ? new Answer(200, "application/dash+xml", mpd(key)) : null;
            default:
                return null;
        }
    }

    private Answer radio(String path) throws JSONException {
        Matcher m = match("/stream/([a-z]+)\\.mp3", path);
        return m != null && byKey(radios, m.group(1)) != null ? new Answer(200, "audio/mpeg", mp3()) : NOT_FOUND;
    }

    /** The streams and subtitles that the pages name, on any of the sites' hosts. */
    private Answer media(String path) {
        Matcher m;
        if ((m = match("/media/([a-z0-9-]+)\\.mp4", path)) != null && media.containsKey(m.group(1))) {
            return new Answer(200, "video/mp4", mp4());
        }
        if ((m = match("/live/([a-z0-9-]+)/index\\.m3u8", path)) != null && media.containsKey(m.group(1))) {
            return new Answer(200, "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.000,\nsegmento0.ts\n#EXT-X-ENDLIST\n");
        }
        if ((m = match("/live/([a-z0-9-]+)/segmento0\\.ts", path)) != null && media.containsKey(m.group(1))) {
            return new Answer(200, "video/mp2t", transportStream());
        }
        if ((m = match("/subs/([a-z0-9-]+)\\.(srt|vtt)", path)) != null && media.containsKey(m.group(1))) {
            return new Answer(200, m.group(2).equals("srt") ? "application/x-subrip; charset=utf-8" : "text/vtt; charset=utf-8",
                    subtitles(m.group(2), media.get(m.group(1))));
        }
        return NOT_FOUND;
    }

    // ---- markup and media

    private static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html>\n<html lang=\"es\"><head><meta charset=\"utf-8\"><title>").append(title).append("</title></head>\n<body>\n");
    }

    /**
     * A player page naming, in the given order, its subtitles (srt, vtt), streams (mp4, m3u8), a
     * telerium script and an /embed/ frame, all as absolute URLs on the page's host.
     */
    private static String videoPage(String host, String key, String title, String extra, String[] items) {
        String base = "https://" + host;
        StringBuilder page = head(title).append("<h1>").append(title).append("</h1>").append(extra).append('\n');
        for (String item : items) {
            switch (item) {
                case "srt":
                case "vtt":
                    page.append("<track kind=\"subtitles\" srclang=\"es\" src=\"").append(base).append("/subs/").append(key).append('.').append(item).append("\">\n");
                    break;
                case "mp4":
                    page.append("<video controls src=\"").append(base).append("/media/").append(key).append(".mp4\"></video>\n");
                    break;
                case "m3u8":
                    page.append("<script>var fuente = \"").append(base).append("/live/").append(key).append("/index.m3u8\";</script>\n");
                    break;
                case "telerium":
                    page.append("<script src=\"").append(base).append("/telerium/").append(key).append(".js\"></script>\n");
                    break;
                case "embed":
                    page.append("<iframe src=\"").append(base).append("/embed/").append(key).append("\"></iframe>\n");
                    break;
                default:
                    throw new IllegalArgumentException("unknown page item " + item);
            }
        }
        return page.append("</body></html>").toString();
    }

    private static String subtitles(String format, String title) {
        return format.equals("srt")
                ? "1\n00:00:01,000 --> 00:00:03,000\n" + title + "\n\n2\n00:00:03,500 --> 00:00:05,000\nSubtítulos en español\n\n"
                : "WEBVTT\n\n00:00:01.000 --> 00:00:03.000\n" + title + "\n\n00:00:03.500 --> 00:00:05.000\nSubtítulos en español\n";
    }

    private static String mpd(String key) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
                + " profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\" minBufferTime=\"PT1S\" mediaPresentationDuration=\"PT2S\">\n"
                + "<Period><AdaptationSet mimeType=\"video/mp4\" contentType=\"video\"><Representation id=\"1\" bandwidth=\"200000\""
                + " codecs=\"avc1.42C01E\" width=\"320\" height=\"180\"><BaseURL>https://channels.example/media/" + key + ".mp4</BaseURL>"
                + "</Representation></AdaptationSet></Period>\n</MPD>\n";
    }

    /** An ftyp box and a moov box holding only its movie header (2 s at 1000 units a second). */
    private static byte[] mp4() {
        ByteBuffer b = ByteBuffer.allocate(32 + 116);
        b.putInt(32).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(2000).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int v : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
            b.putInt(v);
        }
        return b.put(new byte[24]).putInt(2).array();
    }

    /** A 60x90 PNG of one colour, picked by the image's URL, so that each item's image differs. */
    private static byte[] image(String url) {
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[60 * 90];
        byte[] d = digest("SHA-256", url.getBytes(StandardCharsets.UTF_8));
        Arrays.fill(pixels, Color.HSBtoRGB((d[0] & 0xff) / 256f, 0.4f + (d[1] & 0xff) / 512f, 0.5f + (d[2] & 0xff) / 640f));
        image.setRGB(0, 0, 60, 90, pixels, 0, 60);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Ten silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
    private static byte[] mp3() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 10; i++) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x44;
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** Four MPEG transport stream null packets. */
    private static byte[] transportStream() {
        byte[] ts = new byte[4 * 188];
        Arrays.fill(ts, (byte) 0xFF);
        for (int i = 0; i < ts.length; i += 188) {
            ts[i] = 0x47;
            ts[i + 1] = 0x1F;
            ts[i + 2] = (byte) 0xFF;
            ts[i + 3] = 0x10;
        }
        return ts;
    }

    // ---- lookups and helpers

    /** Items carried by a host (any host when null) whose field contains the search words, accents and case aside. */
    private static List<JSONObject> carried(JSONArray all, String host, String field, String words) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if ((host == null || item.getJSONArray("sites").toString().contains("\"" + host + "\""))
                    && fold(item.getString(field)).contains(fold(words))) {
                found.add(item);
            }
        }
        return found;
    }

    private static JSONObject find(JSONArray all, String host, String field, String slug) throws JSONException {
        for (JSONObject item : carried(all, host, field, "")) {
            if (slug(item.getString(field)).equals(slug)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject byId(JSONArray all, String id) throws JSONException {
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject byKey(JSONArray all, String key) throws JSONException {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("key").equals(key)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The movie whose IMDb number (with or without leading zeros) is given. */
    private JSONObject byImdb(String number) throws JSONException {
        for (int i = 0; i < movies.length(); i++) {
            if (Long.parseLong(movies.getJSONObject(i).getString("imdb_id").substring(2)) == Long.parseLong(number)) {
                return movies.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject episode(JSONObject serie, String season, String episode) throws JSONException {
        JSONArray seasons = serie.getJSONArray("seasons");
        int s = Integer.parseInt(season);
        int e = Integer.parseInt(episode);
        return s < 1 || s > seasons.length() || e < 1 || e > seasons.getJSONArray(s - 1).length()
                ? null : seasons.getJSONArray(s - 1).getJSONObject(e - 1);
    }

    /** A release name such as El.Faro.de.Arena.2019. */
    private static String release(JSONObject movie) throws JSONException {
        return Normalizer.normalize(movie.getString("title"), Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace(' ', '.')
                + "." + movie.getString("release_date").substring(0, 4);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static String slug(String s) {
        return fold(s).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static Answer json(Object value) {
        return new Answer(200, "application/json; charset=utf-8", value.toString());
    }

    private static Answer html(CharSequence page) {
        return new Answer(200, "text/html; charset=utf-8", page.toString());
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }
}
