// Stand-in for a player: each title, action bar, sound and kick becomes a printed line.
package standin;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class StandInPlayer extends Sender implements Player {

    private final StandInServer server;
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            show((position == ChatMessageType.ACTION_BAR ? "action bar: " : "chat: ") + BaseComponent.toPlainText(components));
        }
    };

    StandInPlayer(StandInServer server, String name, boolean op) {
        super(name, op);
        this.server = server;
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title: " + plain(title) + " | " + plain(subtitle) + " (" + fadeIn + "/" + stay + "/" + fadeOut + " ticks)");
    }

    @Override
    public void playSound(Entity entity, String sound, float volume, float pitch) {
        // The entity is ignored here; a real server plays the sound at that entity's position.
        show("sound: " + sound + " volume " + volume + " pitch " + pitch);
    }

    @Override
    public void kickPlayer(String message) {
        show("kick: " + plain(message));
        server.quit(getName());
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }
}
