package sample.rules;

/** The connection class of a jdbc= line. */
public class Conn {
}
