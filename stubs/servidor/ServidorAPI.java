// Stand-in for the app's REST API server, which can't be had here: a small HTTP server on
// localhost for the start and the tests. It serves the lists in dados.json, keeps each token's
// profile and photo, and refuses a request without a token.
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Each request is routed by its path segments: /fotos/<id> is answered without a token, the lists
 * need any Authorization header, and a POST to a path ending in complete merges its JSON fields
 * into that token's profile. Unmatched paths get a 404 JSON error, and the server listens on a
 * free localhost port that url() reports.
 */
public class ServidorAPI {
    private final Gson mGson = new Gson();
    private final JsonObject mDados;
    private final Map<String, JsonObject> mPerfis = new HashMap<>();
    private final Map<String, byte[]> mFotos = new HashMap<>();
    private final HttpServer mServer;

    public ServidorAPI() throws IOException {
        mDados = mGson.fromJson(new InputStreamReader(getClass().getResourceAsStream("dados.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", this::responder);
        mServer.start();
    }

    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    private void responder(HttpExchange troca) throws IOException {
        String[] caminho = troca.getRequestURI().getPath().split("/");
        String token = troca.getRequestHeaders().getFirst("Authorization");
        byte[] resposta = null;
        JsonElement corpo = null;
        int status = 200;
        if (caminho.length == 3 && caminho[1].equals("fotos")) {
            resposta = mFotos.get(caminho[2]);
        } else if (token == null) {
            status = 401;
            corpo = erro("Sessão expirada, entre novamente.");
        } else if (caminho.length == 3 && caminho[2].equals("states")) {
            corpo = mDados.get("states");
        } else if (caminho.length == 5 && caminho[4].equals("cities")) {
            corpo = mDados.getAsJsonObject("cities").get(caminho[3]);
        } else if (caminho.length == 3 && caminho[2].equals("classifications")) {
            corpo = mDados.get("classifications");
        } else if (caminho.length == 4 && caminho[3].equals("complete")) {
            corpo = salvar(token, mGson.fromJson(new InputStreamReader(troca.getRequestBody(),
                    StandardCharsets.UTF_8), JsonObject.class));
        }
        if (corpo == null && resposta == null) {
            status = 404;
            corpo = erro("Não encontrado.");
        }
        if (corpo != null) {
            resposta = mGson.toJson(corpo).getBytes(StandardCharsets.UTF_8);
        }
        troca.sendResponseHeaders(status, resposta.length);
        troca.getResponseBody().write(resposta);
        troca.close();
    }

    private JsonObject erro(String mensagem) {
        JsonObject erro = new JsonObject();
        erro.addProperty("error", mensagem);
        return erro;
    }

    // The first save gives the profile a new Id; a photo sent in Avatar is kept and its URL answered.
    private JsonObject salvar(String token, JsonObject usuario) {
        JsonObject perfil = mPerfis.computeIfAbsent(token, novo -> new JsonObject());
        int id = perfil.has("Id") ? perfil.get("Id").getAsInt() : mPerfis.size();
        for (Map.Entry<String, JsonElement> campo : usuario.entrySet()) {
            perfil.add(campo.getKey(), campo.getValue());
        }
        perfil.addProperty("Id", id);
        if (usuario.has("Avatar")) {
            mFotos.put(String.valueOf(id), Base64.getDecoder().decode(usuario.get("Avatar").getAsString()));
            perfil.addProperty("Avatar", url() + "fotos/" + id);
            perfil.addProperty("AvatarThumb", url() + "fotos/" + id);
        }
        return perfil;
    }
}
