package support;

// An activity that checks the request code before asking for permissions.
public interface PermissionActivity {
    void validateRequestPermissionsRequestCode(int requestCode);
}
