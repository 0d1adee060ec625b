package components;

import config.ConfigStore;
import mediaapi.AuthorizedRepository;
import reactive.CurrentValue;
import session.PlayerSessionState;

/** The screen hosting a player, as its fragments reach it. */
public interface PlayerComponent {
    CurrentValue<PlayerSessionState> getPlayerProvider();

    ConfigStore getEnvironment();

    AuthorizedRepository getGatlingComponent();
}
