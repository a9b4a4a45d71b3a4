/*
 * Writes console lines tagged with the current thread name and the logger's name, coloured with
 * ANSI escape codes; the error variant prints and then throws.
 */
package net.valratix.core.utils;

public class Logger {

    private final String name;

    public Logger(String name){
        this.name = name;
    }

    public void log(String message){
        System.out.println("\u001B[32m[" + Thread.currentThread().getName() + "/Info](" + name + "): \u001B[0m" + message);
    }

    /**
     * The switch is case-sensitive, so any other name, lowercase ones included, falls to the reset
     * code and the message prints uncoloured.
     */
    public void log(String message, String color) {
        String colorFormated = switch(color){
            case "RED" -> "\u001B[31m";
            case "GREEN" -> "\u001B[32m";
            case "YELLOW" -> "\u001B[33m";
            case "BLUE" -> "\u001B[34m";
            case "PURPLE" -> "\u001B[35m";
            case "CYAN" -> "\u001B[36m";
            case "ORANGE" -> "\u001B[38;5;208m";
            default -> "\u001B[0m";
        };
        System.out.println("[\u001B[34m" + colorFormated + Thread.currentThread().getName() + "/Info\u001B[0m](\u001B[36m" + name + "\u001B[0m): " + colorFormated + message + "\u001B[0m");
    }

    /**
     * Always throws a RuntimeException: with runTimeExc false it first prints a red line and wraps
     * a checked Exception carrying the message; with true it throws at once and prints nothing.
     */
    public void logError(String errorMessage, boolean runTimeExc){
        if(!runTimeExc){
            try {
                System.out.println("[\u001B[34m \u001B[31m" + Thread.currentThread().getName() + "/Info\u001B[0m](\u001B[36m" + name + "\u001B[0m): \u001B[31m " + errorMessage + "\u001B[0m");
                throw new Exception(errorMessage);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }else{
            throw new RuntimeException(errorMessage);
        }
    }
}
