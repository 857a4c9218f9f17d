// Stand-in for whoever is on a server: records and prints each thing it is shown, colour codes left out.
package standin;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;

public abstract class Sender implements CommandSender {

    // What a sender who is not an operator may do.
    public final Set<String> permissions = new HashSet<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final String name;
    private final boolean op;

    protected Sender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public List<String> received() {
        return received;
    }

    protected void show(String line) {
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }

    protected static String plain(String text) {
        return text == null ? "" : text.replaceAll("\u00A7.", "");
    }

    @Override
    public void sendMessage(String message) {
        show("chat: " + plain(message));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String name) {
        return op || permissions.contains(name);
    }
}
