/*
 * Stand-in for the crash-reporting service: keeps the reports and non-fatal errors it receives, in memory.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class CrashServer
{
    private static final CrashServer instance = new CrashServer();
    private final List<String> reports = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();

    public static CrashServer getInstance()
    {
        return instance;
    }

    public void sendReport(String deviceInfo, String text)
    {
        reports.add(deviceInfo + "\n" + text);
    }

    public void recordError(Throwable error)
    {
        errors.add(error);
    }

    public List<String> getReports()
    {
        return new ArrayList<>(reports);
    }

    public List<Throwable> getErrors()
    {
        return new ArrayList<>(errors);
    }
}
