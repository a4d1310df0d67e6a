/*
 * Tracks a fixed set of named tasks and notifies a listener once every one has reported success or
 * failure. Each task maps to null while pending, true on success and false on failure, and the
 * completion check runs after every report.
 */
package com.rentalio.flexmls.util;

import java.util.HashMap;
import java.util.Map;

public class TaskManager
{
  private static final String LOG_TAG = GeneralUtil.logTagForClass(TaskManager.class);

  /**
   * Duplicate names given to the constructor collapse to one entry; with an empty array, the first
   * report completes at once.
   */
  private Map<String, Boolean> tasks;
  private CompletionListener completionListener;

  public TaskManager(String[] tasks, CompletionListener completionListener)
  {
    this.completionListener = completionListener;

    this.tasks = new HashMap<String, Boolean>(tasks.length);

    for (String task : tasks)
    {
      this.tasks.put(task, null);
    }
  }

  /**
   * Example with tasks a and b: success(a) leaves b null, so nothing fires; a later failure(b)
   * fires complete(false). Reporting a name the constructor was not given adds it as a new entry.
   */
  public void success(String task)
  {
    this.tasks.put(task, true);

    if (this.allTasksRan())
    {
      if (this.allTasksSuccessful())
      {
        this.completionListener.complete(true);
      }
      else
      {
        this.completionListener.complete(false);
      }
    }
  }

  /**
   * Marks a task failed only if it is known and still pending; unknown names and tasks already
   * reported are left alone.
   */
  public void failIfNotRan(String task)
  {
    if (this.tasks.containsKey(task))
    {
      Boolean wasSuccessful = this.tasks.get(task);

      if (wasSuccessful == null)
      {
        this.failure(task);
      }
    }
  }

  /**
   * Pending tasks are skipped, so this returns true until some task has failed, even before all
   * have run.
   */
  public boolean allTasksSuccessful()
  {
    for (Boolean wasSuccessful : this.tasks.values())
    {
      if (wasSuccessful != null) //Has been declared either successful or unsuccessful
      {
        if (!wasSuccessful) //Unsuccessful
        {
          return false;
        }
      }
    }

    return true;
  }

  public void failure(String task)
  {
    this.tasks.put(task, false);

    if (this.allTasksRan())
    {
      this.completionListener.complete(false);
    }
  }

  private boolean allTasksRan()
  {
    for (Boolean wasSuccessful : this.tasks.values())
    {
      if (wasSuccessful == null)
      {
        return false;
      }
    }

    return true;
  }
}
