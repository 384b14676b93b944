// Callback.java — generic zero-argument action.
public interface Callback {
   /**
    * Runs the action with no arguments and no result; implementations supply the behaviour.
    */
   void perform();
}
