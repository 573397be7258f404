package cn.briretix.prtcw;

/**
 * Settings handed to RtcEngine.initEngine; an engine keeps them for its own use.
 */
public class EngineConfig {
}
