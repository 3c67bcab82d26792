/*
 * Placeholder held in LoginManager.instance until a Builder builds the real manager. Both methods
 * throw IllegalStateException, so their return statements are never reached.
 */
package app.logging;

class UninitializedLoginManager extends LoginManager {
    private void throwNotInitialized() throws IllegalStateException {
        throw new IllegalStateException("Not initialized! Forgot to call " + LoginManager.class.getName() + ".initialize(...) and .apply()?");
    }

    @Override
    public LoginService getLoginService() {
        throwNotInitialized();
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        throwNotInitialized();
        return false;
    }
}
