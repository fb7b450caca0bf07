package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's screens and the type dialogs and fragments take as their host.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
